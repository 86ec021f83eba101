/*
 * Shared base of the enum readers. Each subclass passes only its enum class and its fallback, and
 * deserialize scans that class's constants for a case-insensitive match on the trimmed string.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads an enum from its name in any case ("admob" gives ADMOB). An unknown or non-string value
 * gives the type's default instead of failing the whole config.
 */
abstract class EnumDeserializer<T extends Enum<T>> implements JsonDeserializer<T> {
    private final Class<T> type;
    private final T defaultValue;

    EnumDeserializer(Class<T> type, T defaultValue) {
        this.type = type;
        this.defaultValue = defaultValue;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonPrimitive()) {
            for (T value : type.getEnumConstants()) {
                // The string is trimmed and read again for every constant, so " Admob " still
                // matches ADMOB, while a number such as 1 is compared as the text 1 and matches
                // nothing.
                if (value.name().equalsIgnoreCase(json.getAsString().trim())) {
                    return value;
                }
            }
        }
        return defaultValue;
    }
}
