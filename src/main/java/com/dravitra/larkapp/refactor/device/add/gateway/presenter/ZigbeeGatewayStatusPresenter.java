/*
 * Gives each device in a list an icon URL, fetching one per product id only when none is known,
 * and factory-resets then removes a device. getDeviceIconUrl builds a pid-to-icon map, emits one
 * value per distinct pid (the known URL, or the result of a remote lookup), and waits for all of
 * them with toList. It then copies the map's values onto every device with that pid before handing
 * the same list to the view. The map is shared by the lookup callbacks and the final copy, so the
 * lookups must finish first. removeDevice runs the reset and the removal as one chain, with
 * loading shown throughout.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.api.IconInfoBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.device.add.gateway.view.ZigbeeGatewayStatusView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZigbeeGatewayStatusPresenter extends MvpPresenter<ZigbeeGatewayStatusView> {

    public void getDeviceIconUrl(final List<LarkDevice> devices) {
        // The map is keyed by pid, so each product is looked up at most once. When devices share a
        // pid, the later device's icon_url wins: A(pid p, "") then B(pid p, "u") gives p→"u", and
        // no fetch happens.
        final Map<String, String> pidIconAll = new HashMap<>();
        for (LarkDevice larkDevice : devices) {
            pidIconAll.put(larkDevice.getPid(), larkDevice.getIcon_url());
        }

        addDisposable(
                Observable.fromIterable(pidIconAll.keySet())
                        .flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(final String pid) throws Exception {
                                final String iconFromCache = pidIconAll.get(pid);
                                // A null or empty URL triggers a remote fetch. Otherwise the known
                                // URL is emitted as is.
                                if (TextUtils.isEmpty(iconFromCache)) {
                                    Observable<String> creat = SelfObservable.create(new SelfObservableOnSubscribe<String>() {
                                        @Override
                                        public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                            // The inner icon request is registered through
                                            // selfAddDisposable2List rather than through the
                                            // presenter's addDisposable.
                                            selfAddDisposable2List(
                                                    LarkProductManager.getProductIcon(pid)
                                                            .subscribe(new Consumer<IconInfoBean>() {
                                                                @Override
                                                                public void accept(final IconInfoBean iconInfoBean) throws Exception {
                                                                    // 数据更新
                                                                    pidIconAll.put(pid, iconInfoBean.getIcon_url());
                                                                    // The map is updated before emitting, so the copy
                                                                    // loop in the final subscriber sees the fetched URL.
                                                                    emitter.onNext(iconInfoBean.getIcon_url());
                                                                    emitter.onComplete();
                                                                }
                                                            }, new Consumer<Throwable>() {
                                                                @Override
                                                                public void accept(Throwable throwable) throws Exception {
                                                                    // A failed lookup emits "" and completes instead of
                                                                    // erroring, so one bad pid does not abort the batch.
                                                                    // The map keeps that pid's original value.
                                                                    emitter.onNext("");
                                                                    emitter.onComplete();
                                                                    Log.e(TAG, "getProductIcon: ", new Throwable(throwable));
                                                                }
                                                            })
                                            );
                                        }
                                    });
                                    return creat;
                                }
                                return Observable.just(iconFromCache);
                            }
                        })
                        .toList()
                        .flatMapObservable(new Function<List<String>, ObservableSource<List<String>>>() {
                            @Override
                            public ObservableSource<List<String>> apply(List<String> strings) throws Exception {
                                // The emitted URLs are only counted for the log, and the actual
                                // assignment reads the map.
                                Log.d(TAG, "不同pid类型数量: " + strings.size());
                                return Observable.just(strings);
                            }
                        })
                        .subscribe(new Consumer<List<String>>() {
                            // flatMap merges lookups in completion order, so the list of strings
                            // cannot be matched to pids. The map is used instead, and every device
                            // with a given pid gets the same URL.
                            @Override
                            public void accept(List<String> strings) throws Exception {
                                // 赋值
                                for (String pid : pidIconAll.keySet()) {
                                    String icon = pidIconAll.get(pid);
                                    for (LarkDevice larkDevice : devices) {
                                        if (larkDevice.getPid().equals(pid)) {
                                            larkDevice.setIcon_url(icon);
                                        }
                                    }
                                }
                                // The view receives the caller's own LarkDevice objects, now
                                // mutated in place.
                                getMvpView().setDeviceWithIcon(devices);
                            }
                        }, new DefaultErrorConsumer() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                // The default consumer handles the error first. Appending "" means
                                // a null message is shown as text rather than passed as null.
                                getMvpView().showToast(throwable.getMessage() + "");
                            }
                        })
        );
    }


    public void removeDevice(final String dsn) {
        addDisposable(
                LarkDeviceManager.factoryReset(dsn)
                        .flatMap(new Function<Object, ObservableSource<Object>>() {
                            @Override
                            public ObservableSource<Object> apply(Object o) throws Exception {
                                return LarkDeviceManager.removeDevice(dsn);
                            }
                        })
                        .doOnSubscribe(new Consumer<Disposable>() {
                            // doOnSubscribe fires when the chain is subscribed, so loading appears
                            // before the reset starts, even though it sits after flatMap.
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                getMvpView().showLoading(null);
                            }
                        })
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                // Both branches dismiss loading before reporting, so the indicator
                                // never outlives the chain.
                                getMvpView().dismissLoading();
                                getMvpView().removeSuccess();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                getMvpView().dismissLoading();
                                getMvpView().deleteDeviceFailed();
                            }
                        })
        );
    }
}
