/*
 * Gson reader for OpeningMethod: matches the name in any case and gives IN_APP when nothing
 * matches.
 */
package com.zalverel.config.deserializer;

import com.zalverel.config.type.OpeningMethod;

public class OpeningMethodDeserializer extends EnumDeserializer<OpeningMethod> {
    public OpeningMethodDeserializer() {
        super(OpeningMethod.class, OpeningMethod.IN_APP);
    }
}
