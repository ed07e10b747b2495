// Stand-in for AndroidAutoSize (me.jessyan.autosize): scales the display density so that the screen width equals
// the design width given by the application's <meta-data android:name="design_width_in_dp">; without it the
// metrics are left as they are.
package me.jessyan.autosize;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.Utils;

public class AutoSizeCompat {
    private static int sDesignWidthInDp = -1;

    private static int designWidthInDp() {
        if (sDesignWidthInDp < 0) {
            try {
                ApplicationInfo info = Utils.getApp().getPackageManager()
                        .getApplicationInfo(Utils.getApp().getPackageName(), PackageManager.GET_META_DATA);
                sDesignWidthInDp = info.metaData == null ? 0 : info.metaData.getInt("design_width_in_dp", 0);
            } catch (Exception e) {
                // the application is not up yet: no scaling this time, asked again next time
                return 0;
            }
        }
        return sDesignWidthInDp;
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        int designWidth = designWidthInDp();
        if (designWidth <= 0) {
            return;
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = (float) metrics.widthPixels / designWidth;
        float fontScale = metrics.scaledDensity / metrics.density;
        metrics.density = density;
        metrics.scaledDensity = density * fontScale;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
