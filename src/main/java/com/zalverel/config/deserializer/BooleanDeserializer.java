/*
 * Turns loose JSON values into a Boolean according to their kind: booleans as they are, numbers by
 * comparison with 1, and other primitives by their trimmed text.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads a boolean from true/false, a number (1 is true) or a string ("1" or "true"). Anything else
 * is false.
 */
public class BooleanDeserializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonPrimitive()) {
            JsonPrimitive value = json.getAsJsonPrimitive();
            if (value.isBoolean()) {
                return value.getAsBoolean();
            } else if (value.isNumber()) {
                // Compared as a double, so 1.0 is true while 2 and 0.5 are false.
                return value.getAsDouble() == 1;
            }
            String text = value.getAsString().trim();
            return text.equals("1") || text.equalsIgnoreCase("true");
        }
        // Objects and arrays end here as false.
        return false;
    }
}
