/*
 * Starts a one-shot position request through the Baidu location client, reports longitude and
 * latitude to a callback, and checks whether system location providers are on. getLocation
 * verifies location permissions, builds a client on the application context, registers a listener
 * that turns each fix into onSuccess or onFailed, applies high-accuracy single-fix options and
 * starts it. The returned Holder keeps that client so the caller can stop it later.
 */
package com.dravitra.larkapp.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;

import androidx.annotation.RequiresPermission;
import androidx.core.app.ActivityCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtil {
    private static final String TAG = "LocationUtil";
    /**
     * Receives the outcome of getLocation; note that onSuccess takes longitude first and latitude
     * second.
     */
    public interface LocationCallback {
        void onSuccess(double longitude, double latitude);
        void onFailed(String msg);
    }

    /**
     * Handle returned by getLocation that keeps the client it started; calling stop ends that
     * client's location work. The null check in stop covers a Holder built without a client.
     */
    public static class Holder {

        private LocationClient client;

        Holder(LocationClient client) {
            this.client = client;
        }

        public void stop() {
            if (client != null) {
                client.stop();
            }
        }
    }

    @RequiresPermission(allOf = {android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.CHANGE_WIFI_STATE,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.INTERNET,
    })
    public static Holder getLocation(Context context, LocationCallback callback) {
        // Only fine and coarse location are checked here; lacking either throws SecurityException,
        // and this happens before the null-callback check, so it fires even with no callback.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("检查定位所需权限");
        }

        // Without a callback nothing would receive the result, so no client is created or started
        // and null is returned; callers must handle a null Holder.
        if (callback == null) {
            return null;
        }

        LocationClient locationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption locationOption = new LocationClientOption();
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                Log.d(TAG, "onReceiveLocation: " + bdLocation.getLatitude() + "  " + bdLocation.getLocType());
                // 经度为0视为定位失败
                if(Math.abs(bdLocation.getLongitude()) < 0.0000001) {
                    // Example: a fix with longitude 0.00000005 counts as failed, and the callback
                    // receives the library's text for the location type instead of coordinates.
                    callback.onFailed(bdLocation.getLocTypeDescription());
                }else {
                    callback.onSuccess(bdLocation.getLongitude(), bdLocation.getLatitude());
                }
            }
        });


        //设置定位模式
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //设置定位间隔, 如果不想定时自动获取地址，仅调用start只定位一次，则onStop()方法内调用locationClient.stop()
        locationOption.setScanSpan(0);
        // 设置是否需要设备方向结果
        locationOption.setNeedDeviceDirect(false);

        // 设置当应用在被杀死时是否强制停止定位并结束服务
        locationOption.setIgnoreKillProcess(true);
        // 设置是否启用卫星定位, 强制执行GPS定位, 不过它在室内是搜不到GPS的.
        locationOption.setOpenGps(true);
        // Options are set before start so this run uses high accuracy with a scan span of 0, which
        // per the note above locates only once.
        locationClient.setLocOption(locationOption);
        locationClient.start();

        return new Holder(locationClient);
    }

    /**
     * check if use location service
     * @param context
     */
    public static boolean isLocationEnabled(Context context){
        LocationManager locationManager =
                (android.location.LocationManager) context.getSystemService(
                        Context.LOCATION_SERVICE);
        // True if either the network or the GPS provider is on, so a device with GPS off but
        // network location on still counts as enabled.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * check if use GPS service
     * @param context
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager =
                (android.location.LocationManager) context.getSystemService(
                        Context.LOCATION_SERVICE);
        // Narrower than isLocationEnabled: only the GPS provider counts.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

}
