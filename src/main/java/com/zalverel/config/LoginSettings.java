/*
 * Holds the sign-in type. validateFields passes it through checkAndConfigure with DISABLED,
 * matching what LoginTypeDeserializer returns for an unknown name, and instance() fetches it from
 * the Config singleton.
 */
package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.LoginType;

/**
 * How readers sign in: not at all, by subscription or through Piano. Read from the nested login_settings object.
 */
public class LoginSettings extends ConfigBase {
    @SerializedName("type")
    private LoginType type;

    @Override
    public void validateFields() {
        type = checkAndConfigure(type, LoginType.DISABLED);
    }

    public LoginType getType() {
        return type;
    }

    public static LoginSettings instance() {
        return Config.instance().getLoginSettings();
    }
}
