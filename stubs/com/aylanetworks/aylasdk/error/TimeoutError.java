/*
 * Stand-in for the device cloud SDK's time-out error (com.aylanetworks.aylasdk.error.TimeoutError).
 */
package com.aylanetworks.aylasdk.error;

public class TimeoutError extends AylaError {
    public TimeoutError(String message) {
        super(message);
    }
}
