/*
 * Ad platforms the config can name; DISABLED is the fallback for unknown values.
 */
package com.zalverel.config.type;

public enum AdPlatform {
    DISABLED, ADMOB
}
