// Stand-in for Baidu location (com.baidu.location): locates the phone once through android.location.LocationManager
// (the network provider, and GPS when the option set by setLocOption opens it, as Baidu's default option does not)
// and reports the fix, on the main thread, to the registered listeners. The last known fix is reported at once; else
// the first new fix. With no provider enabled it reports a failure (0,0).
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;
    private LocationClientOption option = new LocationClientOption();

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(BDLocation.from(location));
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    private boolean usable(String provider) {
        return (option.openGps || !LocationManager.GPS_PROVIDER.equals(provider))
                && locationManager.getProvider(provider) != null && locationManager.isProviderEnabled(provider);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    @SuppressLint("MissingPermission")
    public void start() {
        if (started) {
            return;
        }
        started = true;
        Location best = null;
        boolean anyEnabled = false;
        for (String provider : PROVIDERS) {
            if (!usable(provider)) {
                continue;
            }
            anyEnabled = true;
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        if (!anyEnabled) {
            post(BDLocation.failure("no location provider is enabled"));
            return;
        }
        if (best != null) {
            post(BDLocation.from(best));
            return;
        }
        for (String provider : PROVIDERS) {
            if (usable(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0, systemListener, Looper.getMainLooper());
            }
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(systemListener);
    }

    private void post(final BDLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    // one fix per start()
    private void deliver(BDLocation location) {
        if (!started) {
            return;
        }
        stop();
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
