package com.peltebex.base.ui.base;

/**
 * What every screen offers its presenter: a loading indicator, toasts and error display.
 */
public interface MvpView {

    void showLoading(String message);

    void showLoading(String message, boolean cancelable);

    void dismissLoading();

    void showToast(String message);

    void showToast(int resId);

    void showError(String message);
}
