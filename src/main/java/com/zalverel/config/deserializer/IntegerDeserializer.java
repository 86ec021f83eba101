/*
 * Turns loose JSON values into an Integer: booleans become 1 or 0, and any other primitive is
 * parsed from its trimmed text as a double and cut to an int.
 */
package com.zalverel.config.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads an int from a number, a numeric string ("5") or a boolean (1 or 0). Anything else gives 0.
 */
public class IntegerDeserializer implements JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonPrimitive()) {
            JsonPrimitive value = json.getAsJsonPrimitive();
            if (value.isBoolean()) {
                return value.getAsBoolean() ? 1 : 0;
            }
            try {
                // The cast truncates "2.9" to 2, out-of-range values saturate at Integer.MAX_VALUE
                // or MIN_VALUE, and "NaN" gives 0.
                return (int) Double.parseDouble(value.getAsString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
