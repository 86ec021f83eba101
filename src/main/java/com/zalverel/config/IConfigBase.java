/*
 * Contract for objects whose validateFields fills in missing defaults.
 */
package com.zalverel.config;

public interface IConfigBase {
    void validateFields();
}
