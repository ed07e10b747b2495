/*
 * Callbacks that APDeviceAddPresenter invokes on the main thread to report Wi-Fi and
 * device-hotspot scan results and configuration progress; startAPConnect lets a single found
 * hotspot start configuration directly.
 */
package com.dravitra.larkapp.refactor.device.add.ap;

import android.net.wifi.ScanResult;

import com.peltebex.base.ui.base.MvpView;

import java.util.List;

public interface APDeviceAddView extends MvpView {

    void onNoWiFiPointScaned();

    void onWiFiPointScaned(List<ScanResult> scanResults);

    void onNoDevicePointScanned();

    void onDevicePointScanned(List<ScanResult> scanResults);

    void startAPConnect(String ssid);

    void onAPConnectSuccess();

    void onAPConnectFailed();

    void onDeviceConnectToNetwork();

    void onRegistDeviceFailed();

    void onDeviceConfigSuccess();

    void onTaskSuccess();
}
