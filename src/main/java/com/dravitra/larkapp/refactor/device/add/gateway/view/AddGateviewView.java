/*
 * View contract for gateway registration: show a registration result, open an input dialog, and
 * register a device DSN.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.view;

import com.peltebex.base.ui.base.MvpView;

public interface AddGateviewView extends MvpView {

    /**
     * 显示统计结果
     * @param resultCode
     */
    void showRegisterResultView(int resultCode);

    /**
     * 显示输入框
     */
    void showInputDialog();

    void registerDeviceDSN();


}
