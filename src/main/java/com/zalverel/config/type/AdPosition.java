/*
 * Where ads are placed; TOP is the fallback for unknown values.
 */
package com.zalverel.config.type;

public enum AdPosition {
    TOP, BOTTOM, BOTH
}
