/*
 * Stand-in for the device cloud SDK's error base (com.aylanetworks.aylasdk.error.AylaError).
 */
package com.aylanetworks.aylasdk.error;

public class AylaError extends Exception {
    public AylaError(String message) {
        super(message);
    }

    public AylaError(String message, Throwable cause) {
        super(message, cause);
    }
}
