/*
 * Wraps a one-shot lookup of the device's last known position in an RxJava Observable. No new fix
 * is requested and no scheduler is set, so the work runs on the subscribing thread.
 */
package com.dravitra.larkapp.refactor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.blankj.utilcode.util.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class DeviceModel {

    /**
     * The lint permission warning is suppressed, so callers must hold location permission before
     * subscribing or the lookup can throw.
     */
    @SuppressLint("MissingPermission")
    public Observable<Double[]> getLocation() {
        return Observable.create(new ObservableOnSubscribe<Double[]>() {
            @Override
            public void subscribe(ObservableEmitter<Double[]> emitter)
                    throws Exception {

                LocationManager locationManager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();


                boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                Double latitude = null;
                Double longitude = null;
                if (gps_enabled || network_enabled) {
                    // 从最近的定位开始
                    String provider = locationManager.getBestProvider(criteria, false);
                    // Only a stored location is read; with both GPS and network providers off, or
                    // no stored fix, latitude and longitude stay null.
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }

                // Exactly one two-element array, latitude then longitude, is emitted before
                // completion, even when both entries are null.
                emitter.onNext(new Double[]{latitude, longitude});
                emitter.onComplete();
            }
        });
    }

}
