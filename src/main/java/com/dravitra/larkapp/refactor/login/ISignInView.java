package com.dravitra.larkapp.refactor.login;

import com.peltebex.base.ui.base.MvpView;

import java.util.List;

/**
 * What SignInPresenter tells the sign-in screen.
 */
public interface ISignInView extends MvpView {

    /**
     * @param oauthTypes the sign-ins offered in this region: "wechat", "google", "facebook"
     */
    void showOAuth(List<String> oauthTypes);

    void signInStart();

    void signInSuccess();

    void googleSigninFailed();

    /**
     * @param isForce false when no forced update is pending, and sign-in may go on to the main
     *                screen
     */
    void showForceUpgradeDialog(boolean isForce, String versionName, String[] updateInfos, String downloadUrl);
}
