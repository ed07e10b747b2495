/*
 * Callbacks the presenter uses to push Wi-Fi scan results, Airkiss progress and failures back to
 * the screen.
 */
package com.dravitra.larkapp.refactor.device.add.airkiss;

import android.net.wifi.ScanResult;

import com.peltebex.base.ui.base.MvpView;

import java.util.List;

public interface AirkissDeviceAddView extends MvpView{

    void noWiFiPointScaned();

    void showScanedWiFiPoints(List<ScanResult> list);

    void onAirkissFailed();

    void onRegistDeviceFailed();

    void onTaskSuccess();

    void onConnectWiFiFailed();

    void onAirkissStarted();

    void onAirkissSuccess();
}
