/*
 * Bridges an in-app H5/JavaScript layer and native device code over LocalBroadcastManager.
 * beginNotify registers one static receiver for the LARKJS_CALL_TO_LARKCOMMON action. That
 * receiver parses the "data" extra into a LarkJavaScriptMode and dispatches on its name to
 * LarkDeviceJsManager or LarkGroupJsManager. Outgoing traffic goes through replyLarkJS, which
 * broadcasts a JSON string under LARKCOMMON_CALL_TO_LARKJS. The push methods wrap a device list or
 * a DSN set in a LarkBridgePushOutputParam with a fixed push name and a "devices" item, then send
 * it through replyLarkJS. beginNotify must run before any call from JS can be handled.
 */
package com.peltebex.larksdkcommon.h5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aylanetworks.aylasdk.AylaDevice;
import com.blankj.utilcode.util.Utils;
import com.peltebex.larksdkcommon.h5.param.LarkBridgePushOutputParam;
import com.peltebex.larksdkcommon.h5.param.LarkJavaScriptMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LarkJavaScriptNotificationManager {

    //region 接收H5通知

    /**
     * native接收js通知使用的接受者
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        // Runs on the main thread for each local broadcast; any exception from parsing or from a
        // handler is caught and printed, so one bad message does not stop later ones from being
        // handled.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String data = intent.getStringExtra("data");
                // Gson fills name and jscallback from the JSON; a null or empty data string makes
                // Gson return null, so the switch below throws and the message ends in the catch
                // block.
                LarkJavaScriptMode larkJavaScriptMode = LarkJavaScriptMode.getInstance(data);

                switch (larkJavaScriptMode.getName()) {
                    // This name and larkjs.notify.device.get.deviceList both route to the same
                    // getDevices handler.
                    case "larkjs.notify.device.get.properties":
                        LarkDeviceJsManager.getDevices(larkJavaScriptMode);

                        break;

                    case "larkjs.notify.device.create.countDownSchedule":
                        LarkDeviceJsManager.createCountdownSchedule(larkJavaScriptMode);

                        break;
                    case "larkjs.notify.device.delete.countDownSchedule":
                        LarkDeviceJsManager.deleteCountdownSchedule(larkJavaScriptMode);
                        break;

                    case "larkjs.notify.device.update.countDownSchedule":
                        LarkDeviceJsManager.updateCountdownSchedule(larkJavaScriptMode);
                        break;
                    case "larkjs.notify.device.get.countDownSchedule":
                        LarkDeviceJsManager.getCountdownSchedule(larkJavaScriptMode);
                        break;
                    case "larkjs.notify.device.set.property":
                        LarkDeviceJsManager.setProperty(larkJavaScriptMode);
                        break;
                    case "larkjs.notify.device.get.deviceList":
                        LarkDeviceJsManager.getDevices(larkJavaScriptMode);
                        break;

                    case "larkjs.notify.deviceGroup.set.property":
                        LarkGroupJsManager.updateGroupAllDeviceSingleProperty(larkJavaScriptMode);
                        break;
                    case "larkjs.notify.device.get.logs":
                        LarkDeviceJsManager.getPropertyDataPointsLog(larkJavaScriptMode);
                        break;
                    case "larkjs.notify.device.get.logs.duration":
                        LarkDeviceJsManager.getPropertyDataPointsLogWithDuration(larkJavaScriptMode);
                        break;
                    // Unknown names are dropped silently, with no reply sent back to JS.
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 开启LarkJS通知监听
     */
    public static void beginNotify() {
        // Utils.getApp supplies the application context, so the registration is not tied to any
        // Activity.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Utils.getApp());

        //防止重复添加重复注册
        localBroadcastManager.unregisterReceiver(receiver);
        // Only broadcasts sent in this process through LocalBroadcastManager with exactly this
        // action reach the receiver.
        localBroadcastManager.registerReceiver(receiver, new IntentFilter("LARKJS_CALL_TO_LARKCOMMON"));

    }

    public static void pushDevices(List<AylaDevice> devices) {
        // Null or empty input sends nothing, so JS never receives an empty device push.
        if (devices == null || devices.isEmpty()) return;

        List<LarkDeviceWrapper> deviceWrappers = new ArrayList<>();

        for (AylaDevice device : devices) {
            deviceWrappers.add(new LarkDeviceWrapper(device));
        }

        // The push name tells JS which kind of push this is, and the wrapped devices go under the
        // "devices" key.
        LarkBridgePushOutputParam pushOutputParam = new LarkBridgePushOutputParam("larkjs.deviceManager.pushDevice");
        pushOutputParam.appendParamItem("devices", deviceWrappers);
        replyLarkJS(pushOutputParam.toJson());

    }


    public static void pushRemoveDevices(Set<String> devices) {
        if (devices == null || devices.isEmpty()) return;

        LarkBridgePushOutputParam pushOutputParam = new LarkBridgePushOutputParam("larkjs.deviceManager.pushRemovedDevice");
        // Each DSN becomes its own single-entry map; for example, the set {"A1"} yields devices
        // [{"dsn":"A1"}].
        List<Map<String, String>> lists = new ArrayList<>();
        for (String dsn : devices) {
            Map<String, String> map = new HashMap<>();
            map.put("dsn", dsn);
            lists.add(map);
        }
        pushOutputParam.appendParamItem("devices", lists);
        replyLarkJS(pushOutputParam.toJson());

    }

    /**
     * Builds the same wrapper list as pushDevices and differs only in the push name.
     */
    public static void pushRemovedCountDownSchedule(List<AylaDevice> devices) {
        if (devices == null || devices.isEmpty()) return;

        List<LarkDeviceWrapper> deviceWrappers = new ArrayList<>();

        for (AylaDevice device : devices) {
            deviceWrappers.add(new LarkDeviceWrapper(device));
        }

        LarkBridgePushOutputParam pushOutputParam = new LarkBridgePushOutputParam("larkjs.deviceManager.pushRemovedCountDownSchedule");
        pushOutputParam.appendParamItem("devices", deviceWrappers);
        replyLarkJS(pushOutputParam.toJson());
    }

    //endregion

    //region 回调H5通知

    /**
     * Native回复JS的广播发送
     */
    public static void replyLarkJS(String data) {
        // Uses a different action from the one the receiver listens for, so native replies are not
        // delivered back to this class's own receiver.
        Intent intent = new Intent("LARKCOMMON_CALL_TO_LARKJS");
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(Utils.getApp()).sendBroadcast(intent);
    }

    //endregion

}
