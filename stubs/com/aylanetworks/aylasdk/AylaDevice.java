/*
 * Stand-in for the device cloud SDK's device (com.aylanetworks.aylasdk.AylaDevice): a live view of one
 * device record of the in-process cloud (standin.cloud.Cloud.Dev) for the session's user: info, live
 * properties, schedules, rename, unregister, factory reset, time zone, shares, change listeners.
 */
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.Cloud;

public class AylaDevice {

    public enum ConnectionStatus {
        Online("Online"), Offline("Offline");
        private final String value;

        ConnectionStatus(String value) {
            this.value = value;
        }

        public String getStringValue() {
            return value;
        }
    }

    public enum RegistrationType {
        APMode("AP-Mode"), DSN("Dsn");
        private final String value;

        RegistrationType(String value) {
            this.value = value;
        }

        public String stringValue() {
            return value;
        }
    }

    public interface DeviceChangeListener {
        void deviceChanged(AylaDevice device, Change change);

        void deviceError(AylaDevice device, AylaError error);

        void deviceLanStateChanged(AylaDevice device, boolean lanEnabled, AylaError error);
    }

    final Cloud.Dev rec;
    final AylaDeviceManager manager;
    private final LinkedHashMap<String, AylaProperty> properties = new LinkedHashMap<>();
    private final List<DeviceChangeListener> listeners = new CopyOnWriteArrayList<>();

    AylaDevice(Cloud.Dev rec, AylaDeviceManager manager) {
        this.rec = rec;
        this.manager = manager;
        for (Cloud.Prop p : rec.props.values()) properties.put(p.name, new AylaProperty(this, p));
    }

    public void addListener(DeviceChangeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    void fireChanged() {
        for (DeviceChangeListener l : listeners) l.deviceChanged(this, new Change());
    }

    public String getDsn() { return rec.dsn; }
    public Integer getKey() { return rec.key; }
    public String getProductName() { return rec.productName; }
    public String getDeviceName() { return rec.productName; }
    public String getModel() { return rec.model; }
    /**
     * Always "standin" in this stub; in the SDK the OEM id comes from the device record in the
     * cloud.
     */
    public String getOem() { return "standin"; }
    public String getOemModel() { return rec.oemModel; }
    public String getProductClass() { return rec.productClass; }
    public String getSwVersion() { return rec.swVersion; }
    public String getSsid() { return rec.ssid; }
    public String getIp() { return rec.ip; }
    /**
     * Returns the same address as getIp here, whereas the SDK reports the device's LAN IP as a
     * separate field.
     */
    public String getLanIp() { return rec.ip; }
    public String getMac() { return rec.mac; }
    public String getLat() { return rec.lat; }
    public String getLng() { return rec.lng; }
    public Boolean getHasProperties() { return !rec.props.isEmpty(); }
    /**
     * Always false in this stub, so no LAN session is ever reported; in the SDK this follows the
     * device's LAN mode.
     */
    public boolean isLanEnabled() { return false; }
    public Date getConnectedAt() { return rec.connectedAt; }
    /**
     * Reuses the connection time here, whereas the SDK reads a separate module-update time from
     * the cloud.
     */
    public Date getModuleUpdatedAt() { return rec.connectedAt; }
    /**
     * Fixed at 1 in this stub, whereas the SDK gives the template id from the device record.
     */
    public Number getTemplateId() { return 1; }

    /**
     * This is not the cloud's numeric user id, as it is in the SDK. It is the absolute hash of the
     * owner's string id, or null when the device has no owner or the owner is unknown.
     */
    public Number getUserID() {
        Cloud.User u = rec.owner == null ? null : Cloud.get().users.get(rec.owner);
        return u == null ? null : Math.abs(u.id.hashCode());
    }

    public ConnectionStatus getConnectionStatus() {
        return rec.online ? ConnectionStatus.Online : ConnectionStatus.Offline;
    }

    public RegistrationType getRegistrationType() {
        return "Dsn".equals(rec.regType) ? RegistrationType.DSN : RegistrationType.APMode;
    }

    public boolean amOwner() {
        return manager.session.userId.equals(rec.owner);
    }

    public List<AylaProperty> getProperties() {
        synchronized (Cloud.get()) {
            return new ArrayList<>(properties.values());
        }
    }

    public AylaProperty getProperty(String propertyName) {
        synchronized (Cloud.get()) {
            return propertyName == null ? null : properties.get(propertyName);
        }
    }

    /** Runs work on this device for the session's user (owner or share target). */
    <R> AylaAPIRequest<R> call(final boolean ownerOnly, final AylaAPIRequest.Work<R> work, Response.Listener<R> ok, ErrorListener err) {
        return AylaAPIRequest.call("dsns/" + rec.dsn, new AylaAPIRequest.Work<R>() {
            @Override
            public R run() throws Exception {
                Cloud c = Cloud.get();
                synchronized (c) {
                    String me = manager.session.user().id;
                    if (rec.owner == null || !(me.equals(rec.owner) || (!ownerOnly && c.shareOf(rec.dsn, me) != null))) {
                        throw new Cloud.Fail(404, "{\"error\":\"Device not found\"}");
                    }
                    return work.run();
                }
            }
        }, ok, err);
    }

    public AylaAPIRequest fetchProperties(String[] propertyNames, Response.Listener<AylaProperty[]> ok, ErrorListener err) {
        final String[] names = propertyNames;
        return call(false, new AylaAPIRequest.Work<AylaProperty[]>() {
            @Override
            public AylaProperty[] run() {
                List<AylaProperty> list = new ArrayList<>();
                for (AylaProperty p : properties.values()) {
                    if (names == null || java.util.Arrays.asList(names).contains(p.getName())) list.add(p);
                }
                return list.toArray(new AylaProperty[0]);
            }
        }, ok, err);
    }

    // ---------------------------------------------------------------- schedules

    AylaSchedule stored(AylaSchedule s) throws Cloud.Fail {
        for (AylaSchedule st : rec.schedules) {
            if ((s.key != null && s.key.equals(st.key)) || (s.key == null && st.getName().equals(s.getName()))) return st;
        }
        throw new Cloud.Fail(404, "{\"error\":\"schedule not found\"}");
    }

    public AylaAPIRequest fetchSchedules(Response.Listener<AylaSchedule[]> ok, ErrorListener err) {
        return call(false, new AylaAPIRequest.Work<AylaSchedule[]>() {
            @Override
            public AylaSchedule[] run() {
                AylaSchedule[] list = new AylaSchedule[rec.schedules.size()];
                for (int i = 0; i < list.length; i++) list[i] = rec.schedules.get(i).copy();
                return list;
            }
        }, ok, err);
    }

    public AylaAPIRequest createSchedule(final AylaSchedule s, Response.Listener<AylaSchedule> ok, ErrorListener err) {
        return call(false, new AylaAPIRequest.Work<AylaSchedule>() {
            @Override
            public AylaSchedule run() {
                AylaSchedule st = s.copy();
                st.key = Cloud.get().newKey();
                st.dsn = rec.dsn;
                st.actions = new ArrayList<>();
                rec.schedules.add(st);
                return st.copy();
            }
        }, ok, err);
    }

    private AylaAPIRequest saveSchedule(final AylaSchedule s, final Boolean active, Response.Listener<AylaSchedule> ok, ErrorListener err) {
        return call(false, new AylaAPIRequest.Work<AylaSchedule>() {
            @Override
            public AylaSchedule run() throws Exception {
                AylaSchedule st = stored(s);
                if (active == null) st.setFrom(s);
                else st.setActive(active);
                return st.copy();
            }
        }, ok, err);
    }

    public AylaAPIRequest updateSchedule(AylaSchedule s, Response.Listener<AylaSchedule> ok, ErrorListener err) {
        return saveSchedule(s, null, ok, err);
    }

    public AylaAPIRequest enableSchedule(AylaSchedule s, Response.Listener<AylaSchedule> ok, ErrorListener err) {
        return saveSchedule(s, true, ok, err);
    }

    public AylaAPIRequest disableSchedule(AylaSchedule s, Response.Listener<AylaSchedule> ok, ErrorListener err) {
        return saveSchedule(s, false, ok, err);
    }

    public AylaAPIRequest deleteSchedule(final AylaSchedule s, Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return call(false, new AylaAPIRequest.Work<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse run() throws Exception {
                rec.schedules.remove(stored(s));
                return new AylaAPIRequest.EmptyResponse();
            }
        }, ok, err);
    }

    // ---------------------------------------------------------------- administration

    public AylaAPIRequest unregister(Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return call(true, new AylaAPIRequest.Work<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse run() {
                Cloud.get().unregister(rec);
                return new AylaAPIRequest.EmptyResponse();
            }
        }, ok, err);
    }

    /**
     * This stub only clears the device's schedules and leaves owner, properties and shares as they
     * were, whereas the SDK's factory reset sends a reset command to the device itself.
     */
    public AylaAPIRequest factoryReset(Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return call(true, new AylaAPIRequest.Work<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse run() {
                rec.schedules.clear();
                return new AylaAPIRequest.EmptyResponse();
            }
        }, ok, err);
    }

    public AylaAPIRequest updateProductName(final String name, Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return call(false, new AylaAPIRequest.Work<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse run() {
                rec.productName = name;
                return new AylaAPIRequest.EmptyResponse();
            }
        }, ok, err);
    }

    public AylaAPIRequest updateTimeZone(final String tzId, Response.Listener<AylaTimeZone> ok, ErrorListener err) {
        return call(true, new AylaAPIRequest.Work<AylaTimeZone>() {
            @Override
            public AylaTimeZone run() {
                rec.timeZone = tzId;
                return new AylaTimeZone(tzId);
            }
        }, ok, err);
    }

    public AylaShare shareWithEmail(String email, String operation, String roleName, Date startAt, Date endAt) {
        AylaShare share = new AylaShare(rec.dsn, email, operation);
        share.roleName = roleName;
        share.startAt = startAt;
        share.endAt = endAt;
        return share;
    }

    @Override
    public String toString() {
        return "AylaDevice{" + rec.dsn + "}";
    }
}
