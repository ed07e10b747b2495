/*
 * Stand-in for the device cloud SDK's device manager (com.aylanetworks.aylasdk.AylaDeviceManager): the
 * session user's devices (owned and shared) as live AylaDevice objects, one per DSN, kept in step with the
 * in-process cloud; list and property changes are posted to listeners on the main looper.
 */
package com.aylanetworks.aylasdk;

import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.error.AylaError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.Cloud;

public class AylaDeviceManager implements Cloud.Watcher {

    public enum DeviceManagerState { Uninitialized, FetchingDeviceList, Ready, Error, Shutdown }

    public interface DeviceManagerListener {
        void deviceManagerInitComplete(Map<String, AylaError> deviceFailures);

        void deviceManagerInitFailure(AylaError error, DeviceManagerState failureState);

        void deviceListChanged(ListChange change);

        void deviceManagerError(AylaError error);

        void deviceManagerStateChanged(DeviceManagerState oldState, DeviceManagerState newState);
    }

    final AylaSessionManager session;
    private final LinkedHashMap<String, AylaDevice> devices = new LinkedHashMap<>();
    private final List<DeviceManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final AylaRegistration registration = new AylaRegistration(this);
    private DeviceManagerState state = DeviceManagerState.Uninitialized;

    AylaDeviceManager(AylaSessionManager session) {
        this.session = session;
        Cloud.get().watchers.add(this);
        refresh(false);
        // The list is filled synchronously and the state set straight to Ready, without calling
        // deviceManagerStateChanged or deviceManagerInitComplete on listeners; the SDK fetches the
        // device list from the cloud asynchronously and reports the outcome through those
        // callbacks.
        state = DeviceManagerState.Ready;
    }

    void shutDown() {
        Cloud.get().watchers.remove(this);
        state = DeviceManagerState.Shutdown;
    }

    public void addListener(DeviceManagerListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public List<AylaDevice> getDevices() {
        synchronized (Cloud.get()) {
            return new ArrayList<>(devices.values());
        }
    }

    public AylaDevice deviceWithDSN(String dsn) {
        synchronized (Cloud.get()) {
            return dsn == null ? null : devices.get(dsn);
        }
    }

    public AylaRegistration getAylaRegistration() {
        return registration;
    }

    /** Brings the list in step with the cloud; tells listeners what was added or removed. */
    void refresh(boolean notify) {
        final List<AylaDevice> added = new ArrayList<>();
        final Set<String> removed = new HashSet<>();
        Cloud c = Cloud.get();
        synchronized (c) {
            Map<String, AylaDevice> now = new HashMap<>();
            for (Cloud.Dev d : c.devicesOf(session.userId)) {
                AylaDevice dev = devices.get(d.dsn);
                if (dev == null) {
                    dev = "gateway".equals(d.kind) ? new AylaDeviceGateway(d, this)
                            : "node".equals(d.kind) ? new AylaDeviceNode(d, this) : new AylaDevice(d, this);
                    added.add(dev);
                }
                now.put(d.dsn, dev);
            }
            for (String dsn : devices.keySet()) if (!now.containsKey(dsn)) removed.add(dsn);
            devices.keySet().removeAll(removed);
            for (AylaDevice dev : added) devices.put(dev.getDsn(), dev);
        }
        if (!notify || (added.isEmpty() && removed.isEmpty())) return;
        AylaAPIRequest.main().post(new Runnable() {
            @Override
            public void run() {
                if (state == DeviceManagerState.Shutdown) return;
                for (DeviceManagerListener l : listeners) l.deviceListChanged(new ListChange(added, removed));
            }
        });
    }

    @Override
    public void deviceChanged(String dsn) {
        final AylaDevice dev = deviceWithDSN(dsn);
        if (dev == null) return;
        AylaAPIRequest.main().post(new Runnable() {
            @Override
            public void run() {
                if (state != DeviceManagerState.Shutdown) dev.fireChanged();
            }
        });
    }

    @Override
    public void listChanged(String userId) {
        if (session.userId.equals(userId)) refresh(true);
    }
}
