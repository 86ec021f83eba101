/*
 * Post list kinds; NATIVE is the fallback for unknown names.
 */
package com.zalverel.config.type;

public enum ListType {
    NATIVE, WEB
}
