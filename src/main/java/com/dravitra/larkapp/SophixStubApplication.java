/*
 * Sets up the Sophix manager in attachBaseContext, before the real application class runs, and
 * hands off to MyApplication as named by @SophixEntry. It passes the installed version name and
 * logs two patch load results.
 */
package com.dravitra.larkapp;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.multidex.MultiDex;

import com.dravitra.larkapp.refactor.MyApplication;
import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixStubApplication extends SophixApplication {
    private final String TAG = "SophixStubApplication";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before initSophix so classes in secondary dex files can load
        // during initialization.
        MultiDex.install(this);
        initSophix();
    }


    private void initSophix() {
        String appVersion = "1.0.0";
        // Falls back to "1.0.0" if the package info lookup throws; the exception is ignored.
        try {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        SophixManager.getInstance().setContext(this)
                .setAppVersion(appVersion)
                // 设置开发者申请的密钥和RSA公钥
                .setSecretMetaData(null, null, null)
                .setEnableDebug(false)
                //便于分析问题，开启日志
                .setEnableFullLog()
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(int mode, int code, String info, int handlePatchVersion) {
                        // Only codes 1 and 12 are logged; any other code passes without a message.
                        switch (code) {
                            // 表明补丁加载成功
                            case 1:
                                Log.i(TAG, "sophix load patch success!");
                                break;
                            // 补丁预加载成功，重启后生效
                            case 12:
                                Log.i(TAG, "sophix preload patch success. restart app to make effect.");
                                break;
                        }
                    }
                }).initialize();
    }

    @Keep
    @SophixEntry(MyApplication.class)
    static class RealApplicationStub {

    }
}
