/*
 * Results of sign-out and account deletion that a settings view is told.
 */
package com.dravitra.larkapp.refactor.me.setting;

import com.peltebex.base.ui.base.MvpView;

public interface ISettingView extends MvpView {

    void signoutSuccess();

    void deleteAccountSuccess();

    void deleteAccountFailed();
}
