/*
 * Registers a Zigbee gateway and then every node device the gateway lists as a registration
 * candidate. registerGatewayOrDevice(dsn, true) is the entry point: it shows loading and registers
 * the DSN, shows result 1 and fetches the gateway's candidates on success, and shows result 0 on
 * failure. Each candidate is registered through the same method with isgateway false, so nodes
 * show and dismiss loading but never touch the result view. A failed first candidate fetch is
 * retried once.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.presenter;

import com.aylanetworks.aylasdk.AylaDeviceGateway;
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.refactor.device.add.gateway.view.AddGateviewView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 添加网关presenter
 */
public class AddGatewayPresenter extends MvpPresenter<AddGateviewView> {

    /**
     * 获取网关绑定节点
     * @param gatewayDsn
     * @param isFirstGetNode
     */
    public void getGatewayAllNode(final String gatewayDsn, final boolean isFirstGetNode) {
        // Only a gateway has nodes: a plain device registered by DSN has none to look for.
        if (!(LarkDeviceManager.getDevice(gatewayDsn) instanceof AylaDeviceGateway)) {
            return;
        }
        // Looked up again after the type check, using the same DSN.
        AylaDeviceGateway aylaDeviceGateway = (AylaDeviceGateway) LarkDeviceManager.getDevice(gatewayDsn);
        addDisposable(LarkDeviceManager.getCandidates(aylaDeviceGateway).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AylaRegistrationCandidate[]>() {
            @Override
            public void accept(AylaRegistrationCandidate[] aylaRegistrationCandidates) throws Exception {
                // An empty array registers nothing; each node registration runs on its own, and a
                // node's failure goes only to the default error handling.
                for (int i = 0; i < aylaRegistrationCandidates.length; i++) {
                    AylaRegistrationCandidate candidate = aylaRegistrationCandidates[i];
                    registerGatewayOrDevice(candidate.getDsn(), false);
                }
            }
        }, new DefaultErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                // The retry passes false, so each registered gateway triggers at most two
                // candidate fetches.
                if (isFirstGetNode) {
                    getGatewayAllNode(gatewayDsn, false);
                }
            }
        }));
    }

    /**
     * 绑定网关或者设备
     * @param dsn               dsn
     * @param isgateway         是否绑定的是网关设备
     */
    public void registerGatewayOrDevice(final String dsn, final boolean isgateway) {
        // Loading is shown when the registration subscribes and dismissed on success and on
        // failure alike; results arrive on the main thread.
        addDisposable(LarkDeviceManager.registerZigbeeGateway(dsn).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().showLoading(null, true);
                    }
                })
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        getMvpView().dismissLoading();
                        if (isgateway) {
                            getMvpView().showRegisterResultView(1);
                            // Node lookup only follows a successful gateway registration, never a
                            // node's.
                            getGatewayAllNode(dsn, true);
                        }
                    }

                }, new DefaultErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        getMvpView().dismissLoading();
                        if (isgateway) {
                            getMvpView().showRegisterResultView(0);
                        }
                    }
        }));
    }
}
