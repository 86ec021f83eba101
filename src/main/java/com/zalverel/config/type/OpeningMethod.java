/*
 * How a link is opened; IN_APP is the fallback for unknown names.
 */
package com.zalverel.config.type;

public enum OpeningMethod {
    IN_APP, BROWSER
}
