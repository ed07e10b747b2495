/*
 * Stand-in for the device cloud SDK's gateway device (com.aylanetworks.aylasdk.AylaDeviceGateway): its
 * registered nodes, and the nodes waiting to join while its join window (zb_join_enable) is open.
 */
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.Cloud;

public class AylaDeviceGateway extends AylaDevice {

    AylaDeviceGateway(Cloud.Dev rec, AylaDeviceManager manager) {
        super(rec, manager);
    }

    public List<AylaDeviceNode> getNodes() {
        List<AylaDeviceNode> nodes = new ArrayList<>();
        for (AylaDevice d : manager.getDevices()) {
            if (d instanceof AylaDeviceNode && rec.dsn.equals(d.rec.gateway)) nodes.add((AylaDeviceNode) d);
        }
        return nodes;
    }

    public AylaAPIRequest fetchRegistrationCandidates(Response.Listener<AylaRegistrationCandidate[]> ok, ErrorListener err) {
        return call(true, new AylaAPIRequest.Work<AylaRegistrationCandidate[]>() {
            @Override
            public AylaRegistrationCandidate[] run() {
                List<AylaRegistrationCandidate> list = new ArrayList<>();
                if (rec.online && rec.joinOpenUntil >= System.currentTimeMillis()) {
                    for (Cloud.Dev d : Cloud.get().devices.values()) {
                        if (d.owner == null && rec.dsn.equals(d.gateway)) {
                            AylaRegistrationCandidate c = new AylaRegistrationCandidate();
                            c.setDsn(d.dsn);
                            c.setRegistrationType(RegistrationType.DSN);
                            list.add(c);
                        }
                    }
                }
                return list.toArray(new AylaRegistrationCandidate[0]);
            }
        }, ok, err);
    }
}
