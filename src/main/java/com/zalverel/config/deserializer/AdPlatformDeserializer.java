/*
 * Gson reader for AdPlatform: matches the name in any case and falls back to DISABLED.
 */
package com.zalverel.config.deserializer;

import com.zalverel.config.type.AdPlatform;

public class AdPlatformDeserializer extends EnumDeserializer<AdPlatform> {
    public AdPlatformDeserializer() {
        super(AdPlatform.class, AdPlatform.DISABLED);
    }
}
