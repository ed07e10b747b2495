/*
 * Stand-in for the device cloud SDK's error callback (com.aylanetworks.aylasdk.error.ErrorListener).
 */
package com.aylanetworks.aylasdk.error;

public interface ErrorListener {
    void onErrorResponse(AylaError error);
}
