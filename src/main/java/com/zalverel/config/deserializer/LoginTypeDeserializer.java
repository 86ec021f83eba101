/*
 * Gson reader for LoginType: matches the name in any case and gives DISABLED when nothing matches.
 */
package com.zalverel.config.deserializer;

import com.zalverel.config.type.LoginType;

public class LoginTypeDeserializer extends EnumDeserializer<LoginType> {
    public LoginTypeDeserializer() {
        super(LoginType.class, LoginType.DISABLED);
    }
}
