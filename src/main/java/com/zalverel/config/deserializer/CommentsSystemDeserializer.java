/*
 * Gson reader for CommentsSystem: matches names in any case and gives DISABLED otherwise.
 */
package com.zalverel.config.deserializer;

import com.zalverel.config.type.CommentsSystem;

public class CommentsSystemDeserializer extends EnumDeserializer<CommentsSystem> {
    public CommentsSystemDeserializer() {
        super(CommentsSystem.class, CommentsSystem.DISABLED);
    }
}
