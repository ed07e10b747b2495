package com.peltebex.base.ui.base;

import com.blankj.utilcode.util.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base presenter. The hosting BaseActivity/BaseFragment attaches the view after creating the
 * presenter and detaches it on destroy; getMvpView() is null before attach and after detach.
 */
public abstract class MvpPresenter<V extends MvpView> {

    protected String TAG = getClass().getSimpleName();

    private V mvpView;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public void attachView(V view) {
        this.mvpView = view;
    }

    /**
     * Disposes everything added through addDisposable, so no result reaches a gone view.
     */
    public void detachView() {
        compositeDisposable.clear();
        this.mvpView = null;
    }

    public V getMvpView() {
        return mvpView;
    }

    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    public String getString(int resId) {
        return Utils.getApp().getString(resId);
    }
}
