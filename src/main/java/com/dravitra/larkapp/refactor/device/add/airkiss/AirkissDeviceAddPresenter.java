/*
 * Runs the two background jobs behind the Airkiss screen and forwards their outcome to the view on
 * the main thread. scanForAssessPoints reports either a non-empty list or the empty state.
 * startconf maps progress codes 1, 2 and 3 from LarkDeviceManager.airkissConfig onto the view's
 * started, Airkiss-done and task-done callbacks, and maps errors onto the failure callbacks. Both
 * subscriptions are handed to addDisposable.
 */
package com.dravitra.larkapp.refactor.device.add.airkiss;

import android.net.wifi.ScanResult;
import android.util.Log;

import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.others.APConfigError;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AirkissDeviceAddPresenter extends MvpPresenter<AirkissDeviceAddView> {

    public void scanForAssessPoints(){
        // Scans on a new thread. The regex passes only SSIDs that do not begin with the prefix it
        // names, and the first argument, 10, goes to the scan unchanged.
        addDisposable(LarkDeviceManager.scanForAssessPoints(10,"^(?!Ayla).*$")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ScanResult>>() {
                    @Override
                    public void accept(List<ScanResult> scanResults) throws Exception {
                        // Both an empty result and a scan error end in noWiFiPointScaned.
                        if (scanResults.size() == 0){
                            getMvpView().noWiFiPointScaned();
                        }else {
                            getMvpView().showScanedWiFiPoints(scanResults);
                        }
                    }
                }, new DefaultErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        getMvpView().noWiFiPointScaned();
                    }
                }));
    }

    public void startconf(String ssid, String pwd, int timeout){
        // No subscribeOn is set, so the work runs wherever airkissConfig schedules it, or on the
        // calling thread if it sets no scheduler; results are observed on the main thread.
        addDisposable(LarkDeviceManager.airkissConfig(ssid,pwd,timeout)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {

                        // Codes other than 1, 2 and 3 are only logged.
                        Log.d("dev001" ,"accept: "+integer);
                        // 1.AK开始
                        if (integer == 1){
                            getMvpView().onAirkissStarted();
                        }

                        // 2.AK结束
                        if (integer == 2){
                            getMvpView().onAirkissSuccess();
                        }

                        // 3.绑定设备结束
                        if (integer == 3){
                            getMvpView().onTaskSuccess();
                        }
                    }
                }, new DefaultErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // APConfigError code 1 means the Airkiss step failed (no answer or no
                        // start) and code 2 means registration timed out; other codes reach no view
                        // callback, while any other error type counts as an Airkiss failure.
                        if (throwable instanceof APConfigError){
                            int errCode = ((APConfigError) throwable).getCode();
                            if (errCode == 1){
                                getMvpView().onAirkissFailed();
                            }

                            if (errCode == 2){
                                getMvpView().onRegistDeviceFailed();
                            }
                        }else{
                            getMvpView().onAirkissFailed();
                        }
                    }
                }));
    }


}
