/*
 * Stand-in for the device cloud SDK's device-in-setup (com.aylanetworks.aylasdk.setup.AylaSetupDevice).
 */
package com.aylanetworks.aylasdk.setup;

import com.aylanetworks.aylasdk.AylaDevice;

import java.util.ArrayList;
import java.util.List;

public class AylaSetupDevice {
    private final String dsn;
    private final AylaDevice.RegistrationType registrationType;
    private final List<String> features;

    AylaSetupDevice(String dsn, AylaDevice.RegistrationType type, List<String> features) {
        this.dsn = dsn;
        this.registrationType = type;
        this.features = new ArrayList<>(features);
    }

    public String getDsn() {
        return dsn;
    }

    public AylaDevice.RegistrationType getRegistrationType() {
        return registrationType;
    }

    public boolean hasFeature(String feature) {
        return features.contains(feature);
    }
}
