/*
 * Reads the app's version code, version name and display name. The version getters query the
 * package manager for this app's own package and return a default (0 or an empty string) when the
 * lookup fails.
 */
package com.dravitra.larkapp.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dravitra.larkapp.R;

public class AppUtils {
    /**
     * 获取应用的版本号
     */
    public static long getAppVersionCode(Context context) {
        long versionCode = 0;
        try {
            PackageInfo pi = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Android 9 (API 28) added getLongVersionCode, which also carries the major version in
            // its upper 32 bits; older releases only expose the int versionCode field, widened
            // here to long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {// android 9.0及以上使用
                versionCode = pi.getLongVersionCode();
            } else {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }

        // A failed lookup leaves the initial 0, so callers cannot tell a failure from a real
        // version code of 0.
        return versionCode;
    }

    /**
     * 获取应用的版本名称
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }

        return versionName;
    }

    /**
     * 获取应用的名称
     * @param context
     */
    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }
}
