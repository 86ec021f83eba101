/*
 * Tab kinds; HOMESCREEN is the fallback for unknown names.
 */
package com.zalverel.config.type;

public enum TabType {
    HOMESCREEN, LINK, CATEGORY
}
