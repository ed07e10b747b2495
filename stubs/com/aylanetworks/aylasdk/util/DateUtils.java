/*
 * Stand-in for the device cloud SDK's date helpers (com.aylanetworks.aylasdk.util.DateUtils): one ISO-8601
 * layout, UTC, zero-padded, the same the stand-in cloud writes in created_at.
 */
package com.aylanetworks.aylasdk.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static DateFormat getISO8601DateFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public static String toJsonString(Date d) {
        return d == null ? null : getISO8601DateFormat().format(d);
    }

    public static Date fromJsonString(String s) {
        try {
            return s == null ? null : getISO8601DateFormat().parse(s);
        } catch (Exception e) {
            return null;
        }
    }
}
