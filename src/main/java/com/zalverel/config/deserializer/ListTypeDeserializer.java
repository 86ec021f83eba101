/*
 * Gson reader for ListType: matches the name in any case and gives NATIVE otherwise.
 */
package com.zalverel.config.deserializer;

import com.zalverel.config.type.ListType;

public class ListTypeDeserializer extends EnumDeserializer<ListType> {
    public ListTypeDeserializer() {
        super(ListType.class, ListType.NATIVE);
    }
}
