/*
 * Gson reader for ListFormat: matches the name in any case and gives DEFAULT when nothing matches.
 */
package com.zalverel.config.deserializer;

import com.zalverel.config.type.ListFormat;

public class ListFormatDeserializer extends EnumDeserializer<ListFormat> {
    public ListFormatDeserializer() {
        super(ListFormat.class, ListFormat.DEFAULT);
    }
}
