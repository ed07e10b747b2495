/*
 * Runs the device menu's background work as RxJava chains, each registered through addDisposable,
 * and reports results to the bound IDeviceMoreView. Removal either factory resets and then removes
 * (for owned node devices) or simply removes. Reset clears schedules and shares in parallel, then
 * factory resets, then removes. The removal, reset and rename chains show loading when subscribed
 * and, on success, hide it and call the matching success callback; failures reach a failure
 * callback, ErrorConsumer, or both.
 */
package com.dravitra.larkapp.refactor.device.more;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceNode;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * @Description 更多界面的业务逻辑控制器
 */
public class DeviceMorePresenter extends MvpPresenter<IDeviceMoreView> {

    public void checkDeviceFromShared(String dsn) {
        // fromCallable defers the lookup until subscription; no scheduler is set, so it runs on
        // the subscribing thread.
        addDisposable(Observable.fromCallable(new Callable<AylaDevice>() {
            @Override
            public AylaDevice call() throws Exception {
                return LarkDeviceManager.getDevice(dsn);
            }
        }).map(new Function<AylaDevice, Boolean>() {
            @Override
            public Boolean apply(AylaDevice device) throws Exception {
                // If the lookup finds no device, the chain ends in an error that goes to
                // ErrorConsumer instead of handleFromShared.
                return (!device.amOwner());
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean fromShared) throws Exception {
                getMvpView().handleFromShared(fromShared);
            }
        }, new ErrorConsumer(getMvpView())));
    }

    public void removeDevice(String dsn) {
        // The lookup is synchronous and its result is used at once, so the serial must name a
        // known device.
        AylaDevice device = LarkDeviceManager.getDevice(dsn);
        // Owned node devices are factory reset before removal; shared devices and non-node devices
        // are only removed.
        if (device.amOwner() && device instanceof AylaDeviceNode) {
            // No subscribeOn or observeOn is set here, so the threads are whatever factoryReset
            // and removeDevice use.
            addDisposable(LarkDeviceManager.factoryReset(dsn).flatMap(new Function<Object, ObservableSource<Object>>() {
                @Override
                public ObservableSource<Object> apply(Object o) throws Exception {
                    // Removal runs once for each factoryReset emission and only if reset emits; an
                    // error in reset skips removal.
                    return LarkDeviceManager.removeDevice(dsn);
                }
            }).doOnSubscribe(new Consumer<Disposable>() {
                @Override
                public void accept(Disposable disposable) throws Exception {
                    getMvpView().showLoading(null);
                }
            }).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    getMvpView().dismissLoading();
                    getMvpView().removeSuccess();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    getMvpView().dismissLoading();
                    getMvpView().deleteDeviceFailed();
                }
            }));
        } else {
            // The work runs on the io scheduler and results arrive on the main thread.
            addDisposable(LarkDeviceManager.removeDevice(dsn)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            getMvpView().showLoading(null);
                        }
                    }).doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            getMvpView().deleteDeviceFailed();
                        }
                    }).subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            getMvpView().dismissLoading();
                            getMvpView().removeSuccess();
                        }
                    }, new ErrorConsumer(getMvpView())));
        }
    }

    public void resetDevice(String dsn) {
        addDisposable(
                Observable.zip(
                                LarkDeviceManager.deleteAllSchedule(dsn)
                                , LarkDeviceManager.removeAllShare(dsn),
                                new BiFunction<Object, Object, Object>() {
                                    @Override
                                    public Object apply(Object o, Object o2) throws Exception {
                                        return 0;
                                    }
                                }).flatMap(new Function<Object, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Object o) throws Exception {
                                // Factory reset starts only after schedules and shares are
                                // cleared, and removal starts only after reset emits.
                                return LarkDeviceManager.factoryReset(dsn);
                            }
                        }).flatMap(new Function<Object, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Object o) throws Exception {
                                return LarkDeviceManager.removeDevice(dsn);
                            }
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                getMvpView().showLoading(null);
                            }
                        }).doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                getMvpView().factoryFailed();
                            }
                        }).subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                getMvpView().dismissLoading();
                                getMvpView().factorySuccess();
                            }
                        }, new ErrorConsumer(getMvpView())));
    }

    public void renameDevice(String dsn, String newName) {
        // Only the callbacks move to the main thread; the update itself runs wherever
        // updateProductName schedules it.
        addDisposable(LarkDeviceManager.updateProductName(dsn, newName)
                .observeOn(AndroidSchedulers.mainThread()) // 回调在主线程
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().showLoading(null);
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        getMvpView().dismissLoading();
                    }
                }).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getMvpView().renameSuccess();
                    }
                }, new ErrorConsumer(getMvpView())));
    }
}
