/*
 * Gson reader for TabType: matches the name in any case and gives HOMESCREEN otherwise.
 */
package com.zalverel.config.deserializer;

import com.zalverel.config.type.TabType;

public class TabTypeDeserializer extends EnumDeserializer<TabType> {
    public TabTypeDeserializer() {
        super(TabType.class, TabType.HOMESCREEN);
    }
}
