/*
 * Declares a start callback and an end callback for link handling; neither takes arguments.
 */
package com.zalverel.listener;

/**
 * Told when a web view client starts and ends handling a link itself.
 */
public interface HandleLoadUrlListener {
    void OnHandleUrlStart();

    void OnHandleUrlEnd();
}
