/*
 * Adds Zigbee node devices to a gateway in stages reported through showAddDeviceProgress. A
 * pre-pass, getGatewayAllNode(dsn, false), registers any candidates the gateway already lists, and
 * then addZigbeeDevice writes zb_join_enable on the gateway, retrying each second within
 * REGISTER_TIMEOUT. Once that write succeeds, cycleGetGatewayNodes polls the candidates each
 * second with isRealRegister true. A real registration sets registerSuccess and reports stage 2,
 * then two seconds later sets the node's time zone to the phone's and clears its shares, reporting
 * stage 3 in every outcome.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.presenter;

import android.util.Log;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceGateway;
import com.aylanetworks.aylasdk.AylaTimeZone;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.refactor.device.add.gateway.view.AddZigbeeGatewayDeviceView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 查询候选节点 按照最后一个节点的注册结果判断成功或失败 回调设置为结束
 */
public class AddZigbeeGatewayDevicePresenter extends MvpPresenter<AddZigbeeGatewayDeviceView> {

    /**
     * 100 * 1000 ms, that is 100 seconds, bounds both the join-enable retries and the candidate
     * polling.
     */
    private static final long REGISTER_TIMEOUT = 100 * 1000L;
    /**
     * Set by a successful real registration and read by cycleGetGatewayNodes to stop scheduling
     * further rounds.
     */
    boolean registerSuccess;

    /**
     * 获取多路网关候选节点
     * @param dsn
     * @param isRealRegister 是否是真实注册
     */
    public void getGatewayAllNode(final String dsn, final boolean isRealRegister) {
        // The device under this DSN is cast to a gateway without a type check, so the DSN must
        // name a gateway.
        AylaDeviceGateway aylaDeviceGateway = (AylaDeviceGateway) LarkDeviceManager.getDevice(dsn);
        addDisposable(LarkDeviceManager.getCandidates(aylaDeviceGateway).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AylaRegistrationCandidate[]>() {
            @Override
            public void accept(AylaRegistrationCandidate[] candidates) throws Exception {
                Log.d("onNext=====", "candidate");
                // With no stale candidates the pre-pass goes straight on to enabling join.
                if (candidates.length == 0 && !isRealRegister) {
                    addZigbeeDevice(dsn, System.currentTimeMillis());
                }
                for (int i = 0; i < candidates.length; i++) {
                    AylaRegistrationCandidate candidate = candidates[i];
                    // Only the last candidate triggers the next step, even though the
                    // registrations finish asynchronously and in any order.
                    registerNodeDevices(dsn, candidate.getDsn(), i == candidates.length - 1, isRealRegister);
                }
            }
        }, new DefaultErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                // Only the pre-pass moves on after a failed fetch; during polling a failed fetch
                // is skipped and the next round tries again.
                if (!isRealRegister) {
                    addZigbeeDevice(dsn, System.currentTimeMillis());
                }
            }
        }));
    }

    /**
     * 注册可绑定子设备
     * @param gatewayDsn 网关 dsn（开启配网写到网关上）
     * @param dsn
     * @param isLastOne true 代表这两到达最后一个注册 需要根据最后一个注册成功与否 设置外面回调方法
     */
    public void registerNodeDevices(final String gatewayDsn, String dsn, final boolean isLastOne, final boolean isRealRegister) {
        // Registers the node under its own DSN; gatewayDsn is only carried along to continue to
        // addZigbeeDevice.
        addDisposable(LarkDeviceManager.registerZigbeeGateway(dsn)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Each successful real registration reports stage 2 and starts the
                        // time-zone and share steps for that node, so several candidates report
                        // several times.
                        if (isRealRegister) {
                            registerSuccess = true;
                            getMvpView().showAddDeviceProgress(2, true);
                            // Looks up the newly registered node by its own DSN, not the
                            // gateway's.
                            postUpdateTimezoneDelay(LarkDeviceManager.getDevice(dsn));
                        } else {
                            if (isLastOne) {
                                addZigbeeDevice(gatewayDsn, System.currentTimeMillis());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed real registration does nothing here; polling keeps looking
                        // until success or the timeout.
                        if (isLastOne) {
                            if (!isRealRegister) {
                                addZigbeeDevice(gatewayDsn, System.currentTimeMillis());
                            }
                        }
                    }
                }));
    }

    /**
     * 子设备配网(开启配网&& 循环获取候选节点)
     * @param dsn
     */
    public void addZigbeeDevice(final String dsn, final long first_regist_time) {
        // Writes 100 * 1000 to the gateway's zb_join_enable property. On success stage 1 is
        // reported and polling starts from a fresh start time, so polling gets its own 100-second
        // window.
        addDisposable(
            LarkDeviceManager.updateProperty(dsn, "zb_join_enable", 100 * 1000)
            .doOnSubscribe(new Consumer<Disposable>() {
                @Override
                public void accept(Disposable disposable) throws Exception {

                }
            }).doFinally(new Action() {
                @Override
                public void run() throws Exception {

                }
            }).subscribe(new Consumer<AylaDatapoint>() {
                @Override
                public void accept(AylaDatapoint aylaDatapoint) throws Exception {
                    getMvpView().showAddDeviceProgress(1, true);
                    cycleGetGatewayNodes(dsn, System.currentTimeMillis());
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    try{
                        long now = System.currentTimeMillis();
                        // first_regist_time stays fixed across retries, so all retries share one
                        // window: with a first attempt at T, a failure at T+30 s retries one
                        // second later, while a failure at T+100 s reports stage 1 failed.
                        if (now - first_regist_time < REGISTER_TIMEOUT) {
                            // This retry timer has no observeOn, so the next attempt starts on
                            // RxJava's computation thread rather than the main thread.
                            Disposable disposable = Observable.timer(1, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    Log.d(TAG, "再次: registerCandidate");
                                    addZigbeeDevice(dsn, first_regist_time);
                                }
                            });
                            addDisposable(disposable);
                        } else {
                            getMvpView().showAddDeviceProgress(1, false);
                        }
                    } catch (Exception e) {
                        // An exception while scheduling the retry or reporting is only printed,
                        // and no further retry is made.
                        e.printStackTrace();
                    }
                }
            }));
    }

    /**
     * 每秒轮询一次网关节点,直到注册成功或超时
     * @param dsn
     */
    public void cycleGetGatewayNodes(final String dsn, final long firstRealGetGatewayAllNodeTime) {
        // Each round waits one second and then runs on the main thread, where the registration
        // results that set registerSuccess also arrive.
        addDisposable(
                Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Log.d(TAG, "再次: registerCandidate");
                        // With a start at T, a round firing at T+99.5 s still queries, while one
                        // firing at T+100 s reports stage 2 failed and stops.
                        long now = System.currentTimeMillis();
                        // Reaching the timeout reports failure and ends the polling, so no later
                        // query can report success after the failure.
                        if (now - firstRealGetGatewayAllNodeTime >= REGISTER_TIMEOUT) {
                            getMvpView().showAddDeviceProgress(2, false);
                            Log.d(TAG, "最后一次: registerCandidate失败");
                            return;
                        }
                        // 获取候选节点并注册
                        getGatewayAllNode(dsn, true);

                        // 如果没到达指定时间 继续轮询
                        if (!registerSuccess && System.currentTimeMillis() - firstRealGetGatewayAllNodeTime < REGISTER_TIMEOUT) {
                            // The flag read here comes from earlier rounds, as this round's query
                            // has only just started; the next round checks the timeout again
                            // before querying.
                            cycleGetGatewayNodes(dsn, firstRealGetGatewayAllNodeTime);
                        }
                    }
                })
        );
    }

    /**
     * 延迟2秒后设置设备时区
     */
    private void postUpdateTimezoneDelay(final AylaDevice device) {
        // The timer has no observeOn, so the time-zone update starts from the computation thread
        // two seconds after registration.
        addDisposable(
                Observable.timer(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        setDeviceTimezone(device);
                    }
                })
        );
    }

    private void setDeviceTimezone(final AylaDevice device) {
        // Uses the phone's default time-zone id, for example "Asia/Shanghai"; share clearing
        // follows on success and on failure alike.
        device.updateTimeZone(TimeZone.getDefault().getID(), new Response.Listener<AylaTimeZone>() {
            @Override
            public void onResponse(AylaTimeZone response) {
                Log.d(TAG, "onResponse: setDeviceTimezone");
                cleanShare(device.getDsn());//清理分享
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Log.d(TAG, "onErrorResponse: setDeviceTimezone");
                cleanShare(device.getDsn());//清理分享
            }
        });
    }

    /**
     * 清理设备的所有分享
     * @param dsn
     */
    private void cleanShare(String dsn) {
        // Both outcomes report stage 3 as succeeded, so a failed share removal still completes the
        // flow for the view; the error override does not call super, so the error is only logged.
        addDisposable(
                LarkDeviceManager.removeAllShare(dsn)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Log.d(TAG, "accept: cleanShare");
                        getMvpView().showAddDeviceProgress(3, true);
                    }
                }, new DefaultErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "accept: cleanShare", throwable);
                        getMvpView().showAddDeviceProgress(3, true);
                    }
                })
        );
    }


}
