/*
 * Stand-in for the device cloud SDK's share target profile (com.aylanetworks.aylasdk.AylaShareUserProfile).
 */
package com.aylanetworks.aylasdk;

public class AylaShareUserProfile {
    public String firstname;
    public String lastname;
    public String email;
}
