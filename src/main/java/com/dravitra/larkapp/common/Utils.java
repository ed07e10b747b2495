package com.dravitra.larkapp.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Small helpers: click debounce, URL encoding and the "HH:mm:ss" times of the timers.
 */
public class Utils {

    private static final long REPEAT_CLICK_INTERVAL = 800;

    private static long sLastClickTime;

    /**
     * True when called again within REPEAT_CLICK_INTERVAL ms of the last accepted click.
     */
    public static boolean isRepeatClick() {
        long now = System.currentTimeMillis();
        if (now - sLastClickTime < REPEAT_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * e.g. (7, 5) gives "07:05:00".
     */
    public static String transferTimeFormat(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d:00", hour, minute);
    }

    /**
     * "HH:mm" or "HH:mm:ss" to seconds of the day, e.g. "07:05:00" gives 25500.
     */
    public static int transferTime2Seconds(String time) {
        String[] parts = time.split(":");
        int seconds = Integer.parseInt(parts[0].trim()) * 3600 + Integer.parseInt(parts[1].trim()) * 60;
        if (parts.length > 2) {
            seconds += Integer.parseInt(parts[2].trim());
        }
        return seconds;
    }
}
