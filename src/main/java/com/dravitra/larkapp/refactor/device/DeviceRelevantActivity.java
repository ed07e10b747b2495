/*
 * Base for screens tied to particular devices. Each one reads "match_key" from its intent and
 * holds a DeviceRelevantEvent registered on the default EventBus. The screen finishes when the
 * device list changes and no listed device's DSN occurs inside match_key. It also finishes when a
 * device error names a DSN found inside the key. onCreate registers and onDestroy unregisters, so
 * the subscriber lives as long as the activity; buildIntent makes the matching intent.
 */
package com.dravitra.larkapp.refactor.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.aylanetworks.aylasdk.AylaDevice;
import com.blankj.utilcode.util.ActivityUtils;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.refactor.BaseActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class DeviceRelevantActivity<P extends MvpPresenter> extends BaseActivity<P> {
    /**
     * The device key from the intent; matching is a substring test, so one key can cover several
     * DSNs.
     */
    private String match_key;
    private DeviceRelevantEvent eventBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        match_key = getIntent().getStringExtra("match_key");
        eventBean = new DeviceRelevantEvent(match_key, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering makes EventBus stop holding the subscriber and, through it, the destroyed
        // activity.
        eventBean.release();
        eventBean = null;
    }

    public static class DeviceRelevantEvent {
        private String match_key;
        private Activity activity;

        public DeviceRelevantEvent(String match_key, Activity activity) {
            this.match_key = match_key;
            this.activity = activity;
            // Registers in the constructor, so every instance stays subscribed until release is
            // called.
            EventBus.getDefault().register(this);
        }

        public void release() {
            EventBus.getDefault().unregister(this);
        }

        @Subscribe
        public void deviceListChanged(Events.deviceListChanged deviceListChanged) {
            List<AylaDevice> deviceList = LarkDeviceManager.getDevices();
            // Starts true only when a key exists, so a null key never finishes the screen while an
            // empty device list does. Example: with key "AC01", a list holding DSN "AC01" keeps
            // the screen open; once that device leaves the list, the screen finishes.
            boolean shouldFinish = this.match_key != null;
            if (this.match_key != null) {
                for (AylaDevice device : deviceList) {
                    if (match_key.contains(device.getDsn())) {
                        shouldFinish = false;
                        break;
                    }
                }
            }

            if (shouldFinish) {
                ActivityUtils.finishActivity(activity, true);
            }
        }

        /**
         * Delivered on the main thread; deviceListChanged sets no thread mode, so it runs on
         * whatever thread posts the event.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void deviceError(Events.deviceError deviceError) {
            boolean shouldFinish = false;
            if (this.match_key != null) {
                // contains is a substring test, so a DSN that is only part of a longer key also
                // matches.
                if (match_key.contains(deviceError.dsn)) {
                    shouldFinish = true;
                }
            }

            if (shouldFinish) {
                ActivityUtils.finishActivity(activity, true);
            }
        }
    }

    public static Intent buildIntent(String match_key, Context context, Class clazz) {
        Intent intent = new Intent(context, clazz);
        // A non-activity context has no task to join, so the intent needs FLAG_ACTIVITY_NEW_TASK
        // to start from it.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("match_key", match_key);
        return intent;
    }
}
