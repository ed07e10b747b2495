/*
 * Runs the setup streams from LarkDeviceManager, moves their results to the main thread and turns
 * them into APDeviceAddView callbacks. Each subscription is registered through addDisposable. Scan
 * results are routed by list size, and configuration progress and failures are routed by numeric
 * code.
 */
package com.dravitra.larkapp.refactor.device.add.ap;

import android.net.wifi.ScanResult;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.others.APConfigError;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

public class APDeviceAddPresenter extends MvpPresenter<APDeviceAddView> {
    String TAG = "devtag";
    /**
     * Matches hotspot names made of Ayla- followed by exactly 12 letters or digits.
     */
    private static final String DEFAULT_HOST_SCAN_REGEX = "Ayla-[0-9a-zA-Z]{12}";

    public void scanForAssessPoints() {
        // The pattern rejects any name starting with Ayla, so device hotspots are not offered as
        // the home network.
        addDisposable(
                LarkDeviceManager.scanForAssessPoints(10, "^(?!Ayla).*$")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<ScanResult>>() {
                            @Override
                            public void accept(List<ScanResult> scanResults) throws Exception {
                                if (scanResults.size() == 0) {
                                    getMvpView().onNoWiFiPointScaned();//没有发现wifi
                                } else {
                                    getMvpView().onWiFiPointScaned(scanResults);//发现WiFi
                                }
                            }
                        }, new ErrorConsumer(getMvpView()) {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // After the error consumer handles the throwable, the view still
                                // gets the empty state so the user can retry.
                                super.accept(throwable);
                                getMvpView().onNoWiFiPointScaned();
                            }
                        })
        );
    }

    /**
     * 扫描匹配所有Ayla-开头的设备热点
     */
    public void scanForDevicePoints() {
        addDisposable(
                LarkDeviceManager.scanForAssessPoints(10, DEFAULT_HOST_SCAN_REGEX)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<ScanResult>>() {
                            @Override
                            public void accept(List<ScanResult> scanResults) throws Exception {
                                // No match shows the retry state, exactly one match starts
                                // configuration straight away with its SSID, and several let the
                                // user choose.
                                if (scanResults.size() == 0) {
                                    getMvpView().onNoDevicePointScanned();
                                } else if (scanResults.size() == 1) {
                                    getMvpView().startAPConnect(scanResults.get(0).SSID);
                                } else {
                                    getMvpView().onDevicePointScanned(scanResults);
                                }
                            }
                        }, new DefaultErrorConsumer() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                // Any scan error is treated the same as finding no device.
                                getMvpView().onNoDevicePointScanned();
                            }
                        }));
    }


    public void startAPConfig(String deviceSsid, String homeSsid, String pwd, int timeout) {
        // Emitted values map to the view: 1 to onAPConnectSuccess, 2 to onDeviceConnectToNetwork,
        // 3 to onTaskSuccess, and 5 to a network-unavailable toast; any other value is only
        // logged.
        addDisposable(LarkDeviceManager.apConfig(deviceSsid, homeSsid, pwd, timeout)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        Log.d(TAG, "accept: " + integer);
                        if (integer == 1) getMvpView().onAPConnectSuccess();
                        if (integer == 2) getMvpView().onDeviceConnectToNetwork();
                        if (integer == 3) {//完成任务
                            getMvpView().onTaskSuccess();
                        }
                        if (integer == 5) {//手机网络不可用
                            ToastUtils.showLong(getString(R.string.network_unavailable_tips));
                        }

                    }
                }, new DefaultErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Log.d(TAG, "accept: " + throwable);
                        // Only APConfigError carries a code: 1 calls onAPConnectFailed, and 2 or 3
                        // call onRegistDeviceFailed; other errors and codes stop after the default
                        // consumer and leave the screen on its current step.
                        if (throwable instanceof APConfigError) {
                            int code = ((APConfigError) throwable).getCode();
                            if (code == 1) {
                                getMvpView().onAPConnectFailed();
                            }
                            if (code == 2 || code == 3) {//设备注册出错
                                getMvpView().onRegistDeviceFailed();
                            }

                        }
                    }
                }));
    }

}
