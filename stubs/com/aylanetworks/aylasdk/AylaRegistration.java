/*
 * Stand-in for the device cloud SDK's registration helper (reached by AylaDeviceManager.getAylaRegistration()):
 * registers AP-mode devices that joined with the given setup token, gateways by DSN and Zigbee nodes
 * waiting on an owned gateway whose join window is open.
 */
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate;

import java.util.Date;

import standin.cloud.Cloud;

public class AylaRegistration {
    private final AylaDeviceManager manager;

    AylaRegistration(AylaDeviceManager manager) {
        this.manager = manager;
    }

    public AylaAPIRequest registerCandidate(final AylaRegistrationCandidate candidate, Response.Listener<AylaDevice> ok, ErrorListener err) {
        return AylaAPIRequest.call("devices/register", new AylaAPIRequest.Work<AylaDevice>() {
            @Override
            public AylaDevice run() throws Exception {
                Cloud c = Cloud.get();
                synchronized (c) {
                    String me = manager.session.user().id;
                    Cloud.Dev d = c.devices.get(candidate.getDsn());
                    if (d == null) throw new Cloud.Fail(404, "{\"error\":\"Device not found\"}");
                    if (d.owner != null) throw new Cloud.Fail(422, "{\"errors\":{\"base\":[\"Device is already registered\"]}}");
                    if (candidate.getRegistrationType() == AylaDevice.RegistrationType.DSN) {
                        if ("node".equals(d.kind)) {
                            Cloud.Dev gw = c.devices.get(d.gateway);
                            if (gw == null || !me.equals(gw.owner) || gw.joinOpenUntil < System.currentTimeMillis()) {
                                throw new Cloud.Fail(404, "{\"error\":\"registration candidate not found\"}");
                            }
                        } else if (!d.online) {
                            throw new Cloud.Fail(404, "{\"error\":\"Device is offline\"}");
                        }
                        d.regType = "Dsn";
                    } else {
                        if (d.joinedToken == null || !d.joinedToken.equals(candidate.getSetupToken())) {
                            throw new Cloud.Fail(404, "{\"error\":\"registration candidate not found\"}");
                        }
                        d.regType = "AP-Mode";
                    }
                    d.owner = me;
                    d.online = true;
                    d.connectedAt = new Date();
                    if (candidate.getLatitude() != null) d.lat = candidate.getLatitude();
                    if (candidate.getLongitude() != null) d.lng = candidate.getLongitude();
                }
                manager.refresh(true);
                return manager.deviceWithDSN(candidate.getDsn());
            }
        }, ok, err);
    }

    public AylaAPIRequest fetchCandidate(final String dsn, final AylaDevice.RegistrationType type,
                                         Response.Listener<AylaRegistrationCandidate> ok, ErrorListener err) {
        return AylaAPIRequest.call("devices/register", new AylaAPIRequest.Work<AylaRegistrationCandidate>() {
            @Override
            public AylaRegistrationCandidate run() throws Exception {
                Cloud c = Cloud.get();
                synchronized (c) {
                    Cloud.Dev d = c.devices.get(dsn);
                    if (d == null || d.owner != null || !d.online) {
                        throw new Cloud.Fail(404, "{\"error\":\"registration candidate not found\"}");
                    }
                    AylaRegistrationCandidate rc = new AylaRegistrationCandidate();
                    rc.setDsn(d.dsn);
                    rc.setRegistrationType(type);
                    return rc;
                }
            }
        }, ok, err);
    }
}
