/*
 * Stand-in for the device cloud SDK's registration candidate (com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate).
 */
package com.aylanetworks.aylasdk.setup;

import com.aylanetworks.aylasdk.AylaDevice;

public class AylaRegistrationCandidate {
    private String dsn, setupToken, latitude, longitude;
    private AylaDevice.RegistrationType registrationType;

    public AylaRegistrationCandidate() {
    }

    public String getDsn() { return dsn; }
    public void setDsn(String dsn) { this.dsn = dsn; }
    public String getSetupToken() { return setupToken; }
    public void setSetupToken(String token) { setupToken = token; }
    public AylaDevice.RegistrationType getRegistrationType() { return registrationType; }
    public void setRegistrationType(AylaDevice.RegistrationType t) { registrationType = t; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String lat) { latitude = lat; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String lng) { longitude = lng; }
}
