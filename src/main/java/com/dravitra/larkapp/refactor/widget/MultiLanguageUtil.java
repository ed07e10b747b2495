/*
 * Keeps the language the user picked (1 Chinese, 0 English; none picked follows the system) and
 * applies it to the application's resources and to each activity's base context.
 */
package com.dravitra.larkapp.refactor.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.blankj.utilcode.util.Utils;

import java.util.Locale;

public class MultiLanguageUtil {

    private static final String SP_NAME = "multi_language";
    private static final String SP_KEY_LANGUAGE = "language";

    /**
     * Values stored under SP_KEY_LANGUAGE; -1 is also what is read when nothing has been stored.
     */
    public static final int LANGUAGE_FOLLOW_SYSTEM = -1;
    public static final int LANGUAGE_ENGLISH = 0;
    public static final int LANGUAGE_CHINESE = 1;

    private static MultiLanguageUtil sInstance;

    private final Context mContext;

    private MultiLanguageUtil(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Called once by the application; applies the saved language to the application resources.
     */
    public static void init(Context context) {
        // init replaces any instance getInstance made earlier and is the only place that also
        // updates the application resources at start.
        sInstance = new MultiLanguageUtil(context);
        sInstance.applyToResources(context.getApplicationContext().getResources());
    }

    public static MultiLanguageUtil getInstance() {
        if (sInstance == null) {
            sInstance = new MultiLanguageUtil(Utils.getApp());
        }
        return sInstance;
    }

    /**
     * Gives a context whose configuration carries the chosen locale.
     */
    public static Context attachBaseContext(Context context) {
        Locale locale = getInstance().getLanguageLocale();
        // A copy of the context's configuration is changed, so the passed context's own resources
        // keep their locale; only the returned context carries the new one.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    public static boolean currentIsChinese(Context context) {
        return "zh".equals(getInstance().getLanguageLocale().getLanguage());
    }

    private int getLanguageType() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(SP_KEY_LANGUAGE, LANGUAGE_FOLLOW_SYSTEM);
    }

    public Locale getLanguageLocale() {
        switch (getLanguageType()) {
            case LANGUAGE_CHINESE:
                return Locale.SIMPLIFIED_CHINESE;
            case LANGUAGE_ENGLISH:
                return Locale.ENGLISH;
            default:
                // Resources.getSystem() gives the device locale, unaffected by the locale
                // applyToResources has forced on the app's resources, so following the system
                // still reads the real system setting.
                return Resources.getSystem().getConfiguration().locale;
        }
    }

    /**
     * @param languageType 1 Chinese, 0 English
     */
    public void updateLanguage(int languageType) {
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the getLanguageLocale call just below already sees the
        // new value.
        sp.edit().putInt(SP_KEY_LANGUAGE, languageType).commit();
        // Only the application resources change here; an activity picks up the language through
        // attachBaseContext when it is created again.
        applyToResources(mContext.getResources());
    }

    private void applyToResources(Resources resources) {
        // The configuration is changed in place and then pushed back with updateConfiguration, so
        // strings loaded from these resources afterwards use the new locale.
        Configuration config = resources.getConfiguration();
        config.setLocale(getLanguageLocale());
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
