/*
 * Callbacks through which TimerAddPresenter reports a save's success or failure.
 */
package com.dravitra.larkapp.refactor.device.timer;

import com.peltebex.base.ui.base.MvpView;

public interface TimerAddView extends MvpView {
    void optionSuccess();
    void optionFailed();
}
