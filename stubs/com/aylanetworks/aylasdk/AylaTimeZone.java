/*
 * Stand-in for the device cloud SDK's device time zone (com.aylanetworks.aylasdk.AylaTimeZone).
 */
package com.aylanetworks.aylasdk;

public class AylaTimeZone {
    public final String tzId;

    AylaTimeZone(String tzId) {
        this.tzId = tzId;
    }
}
