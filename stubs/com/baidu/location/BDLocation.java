// Stand-in for Baidu location (com.baidu.location): one location result (a fix, or a failure with 0,0).
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final String locTypeDescription;

    BDLocation(double latitude, double longitude, int locType, String locTypeDescription) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.locTypeDescription = locTypeDescription;
    }

    static BDLocation from(Location location) {
        boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        return new BDLocation(location.getLatitude(), location.getLongitude(),
                gps ? TypeGpsLocation : TypeNetWorkLocation,
                gps ? "GPS location successful" : "network location successful");
    }

    static BDLocation failure(String description) {
        // A failed fix reads 0,0 in this stub, whereas Baidu's SDK reports 4.9E-324 for both
        // coordinates when locating fails.
        return new BDLocation(0, 0, TypeCriteriaException, description);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }
}
