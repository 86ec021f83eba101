/*
 * Sign-in kinds; DISABLED is the fallback when the config names none that matches.
 */
package com.zalverel.config.type;

public enum LoginType {
    DISABLED, SUBSCRIPTION, PIANO
}
