// Stand-in for the Sophix hot-fix SDK (com.taobao.sophix): keeps the settings and, on initialize(), looks for a
// patch. There is no hot-fix service here, so it always reports "no patch" (CODE_LOAD_NO_PATCH) and the app runs as
// built.
package com.taobao.sophix;

import android.app.Application;
import android.util.Log;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {
    public static final int MODE_LOAD = 0;
    public static final int CODE_LOAD_NO_PATCH = 6;
    private static final String TAG = "Sophix";
    private static final SophixManager INSTANCE = new SophixManager();

    private Application context;
    private String appVersion;
    private boolean enableDebug;
    private boolean enableFullLog;
    private PatchLoadStatusListener listener;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    // The keys would authenticate against the hot-fix service, which is not there; they are not kept.
    public SophixManager setSecretMetaData(String idSecret, String appSecret, String rsaSecret) {
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
        return this;
    }

    public SophixManager setEnableFullLog() {
        this.enableFullLog = true;
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        String info = "no patch for " + (context == null ? "?" : context.getPackageName()) + " " + appVersion;
        if (enableDebug || enableFullLog) {
            Log.i(TAG, info);
        }
        if (listener != null) {
            listener.onLoad(MODE_LOAD, CODE_LOAD_NO_PATCH, info, 0);
        }
    }
}
