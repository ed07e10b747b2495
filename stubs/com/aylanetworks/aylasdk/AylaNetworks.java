/*
 * Stand-in for the device cloud SDK's entry point (com.aylanetworks.aylasdk.AylaNetworks): settings,
 * named sessions, the login manager and the REST base URL. With system property lark.cloud.url set
 * (by standin.cloud.StandInCloud) every service URL points at that local server.
 */
package com.aylanetworks.aylasdk;

import android.content.Context;

import com.aylanetworks.aylasdk.util.ServiceUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AylaNetworks {
    private static AylaNetworks instance;
    private AylaSystemSettings settings = new AylaSystemSettings();
    private final AylaLoginManager loginManager = new AylaLoginManager();
    private final Map<String, AylaSessionManager> sessions = new HashMap<>();
    private AylaConnectivity connectivity;

    public static synchronized AylaNetworks initialize(AylaSystemSettings settings) {
        if (instance == null) instance = new AylaNetworks();
        instance.settings = settings;
        return instance;
    }

    public static synchronized AylaNetworks sharedInstance() {
        if (instance == null) instance = new AylaNetworks();
        return instance;
    }

    public AylaSystemSettings getSystemSettings() {
        return settings;
    }

    public AylaLoginManager getLoginManager() {
        return loginManager;
    }

    public synchronized AylaSessionManager getSessionManager(String sessionName) {
        return sessions.get(sessionName);
    }

    synchronized void addSession(AylaSessionManager session) {
        AylaSessionManager old = sessions.put(session.getSessionName(), session);
        if (old != null) old.close();
    }

    public synchronized void closeSessions() {
        for (AylaSessionManager s : new ArrayList<>(sessions.values())) s.close();
        sessions.clear();
    }

    public synchronized AylaConnectivity getConnectivity() {
        if (connectivity == null) connectivity = new AylaConnectivity(getContext());
        return connectivity;
    }

    public String getServiceUrl(ServiceUrls.CloudService service, String path) {
        // The lark.cloud.url system property override exists only in this stub; the SDK builds
        // each service URL from its settings and its own cloud hosts, never from a fixed example
        // domain as the fallback below does.
        String base = System.getProperty("lark.cloud.url");
        if (base == null) {
            String loc = settings.serviceLocation == null ? "usa" : settings.serviceLocation.name().toLowerCase(Locale.US);
            String type = settings.serviceType == AylaSystemSettings.ServiceType.Development ? "dev" : "field";
            base = "https://" + service.name().toLowerCase(Locale.US) + "-" + type + "-" + loc + ".iot-platform.example";
        }
        return base + "/" + path;
    }

    public Context getContext() {
        return settings.context;
    }
}
