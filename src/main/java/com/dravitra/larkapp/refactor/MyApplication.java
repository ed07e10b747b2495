/*
 * The real application (named by SophixStubApplication's @SophixEntry). onCreate prepares what the
 * screens read before any of them starts: blankj Utils, the chosen language, the app config from
 * assets/app_config.json (LarkCommonController), the products folder (LarkCoreController), crash
 * reporting and the WeChat registration. It also posts Events.NotifyWakeUp when the app comes back
 * to the foreground.
 */
package com.dravitra.larkapp.refactor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.larkcore.LarkCoreController;
import com.peltebex.larksdkcommon.LarkCommonController;
import com.dravitra.larkapp.common.Constants;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.refactor.widget.MultiLanguageUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";

    public static final String APP_CONFIG_ASSET = "app_config.json";

    /**
     * Folder of the downloaded product pages: &lt;external app files&gt;/products/&lt;pid&gt;/.
     */
    public static String sPidResourcesRootDir;

    private int startedActivities;
    private boolean wentToBackground;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        MultiLanguageUtil.init(this);

        // Streams that were already disposed may still report an error; it is logged instead of
        // crashing the app.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.w(TAG, "undeliverable error", throwable);
            }
        });

        LarkCommonController.init(readAsset(APP_CONFIG_ASSET), Constants.isDebug);

        sPidResourcesRootDir = new File(PathUtils.getExternalAppFilesPath(), "products").getAbsolutePath();
        LarkCoreController.init(sPidResourcesRootDir);

        // Crash reports are sent only once a Bugly app id is filled in (Constants holds a placeholder).
        if (!Constants.BUGLY_APP_ID.startsWith("YOUR_")) {
            CrashReport.initCrashReport(getApplicationContext(), Constants.BUGLY_APP_ID, Constants.isDebug);
        }
        WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, false).registerApp(Constants.WECHAT_APP_ID);

        registerActivityLifecycleCallbacks(new ForegroundCallbacks());
    }

    private String readAsset(String name) {
        try (InputStream in = getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("missing asset " + name, e);
        }
    }

    /**
     * Counts started activities; going from none to one after the app was in the background posts
     * Events.NotifyWakeUp.
     */
    private class ForegroundCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            if (startedActivities == 1 && wentToBackground) {
                wentToBackground = false;
                EventBus.getDefault().post(new Events.NotifyWakeUp());
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            if (startedActivities == 0) {
                wentToBackground = true;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
