/*
 * Shows short toasts from a string or a string resource, and skips empty text. The last toast is
 * kept in a static field, so each new call cancels it before showing the next.
 */
package com.dravitra.larkapp.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts; a newer toast replaces the one still on screen.
 */
public class ToastUtils {

    private static Toast sToast;

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
