/*
 * Stand-in for the device cloud SDK's network error (com.aylanetworks.aylasdk.error.NetworkError).
 */
package com.aylanetworks.aylasdk.error;

public class NetworkError extends AylaError {
    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}
