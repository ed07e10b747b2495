/*
 * Stand-in for the device cloud SDK's logger (com.aylanetworks.aylasdk.AylaLog): writes to android.util.Log.
 */
package com.aylanetworks.aylasdk;

import android.util.Log;

public class AylaLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void consoleLogDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
