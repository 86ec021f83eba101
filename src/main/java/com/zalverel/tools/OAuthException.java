/*
 * Checked exception carrying a message from the sign-in service, or from a network or parse error.
 */
package com.zalverel.tools;

/**
 * A refusal or failure of the Piano sign-in service.
 */
public class OAuthException extends Exception {
    public OAuthException(String message) {
        super(message);
    }
}
