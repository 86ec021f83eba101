/*
 * Gson reader for AdPosition: matches the name in any case and gives TOP when nothing matches.
 */
package com.zalverel.config.deserializer;

import com.zalverel.config.type.AdPosition;

public class AdPositionDeserializer extends EnumDeserializer<AdPosition> {
    public AdPositionDeserializer() {
        super(AdPosition.class, AdPosition.TOP);
    }
}
