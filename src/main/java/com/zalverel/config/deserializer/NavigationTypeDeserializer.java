/*
 * Gson reader for NavigationType. It hands the raw string, or null for objects and arrays, to
 * NavigationType.fromString, which ignores case but does not trim, and turns anything unknown into
 * LINK.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.zalverel.config.type.NavigationType;

import java.lang.reflect.Type;

public class NavigationTypeDeserializer implements JsonDeserializer<NavigationType> {
    @Override
    public NavigationType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return NavigationType.fromString(json.isJsonPrimitive() ? json.getAsString() : null);
    }
}
