/*
 * Drives a screen's MVP lifecycle: onCreate wires the presenter to the view, and onDestroy undoes
 * it in reverse, clearing the screen's Rx subscriptions, detaching the presenter and releasing
 * bound views. Of the MvpView methods only showError is given here, as a log line; loading and
 * toast methods are left to subclasses.
 */
package com.peltebex.base.ui.base;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base screen: sets the layout, binds the views, creates the presenter from the generic argument
 * and attaches it, then runs initDefault() and refreshUI() in that order.
 */
public abstract class BaseActivity<P extends MvpPresenter> extends AppCompatActivity implements MvpView {

    /**
     * Evaluated per instance, so it holds the concrete subclass's name rather than this base
     * class's.
     */
    protected String TAG = getClass().getSimpleName();

    protected P mPresenter;

    private Unbinder unbinder;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected abstract int getLayoutId();

    protected abstract void initDefault();

    protected abstract void refreshUI();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Must follow setContentView, since the bindings look up views in the inflated layout.
        unbinder = ButterKnife.bind(this);
        // Null when the subclass is used without a presenter type argument; the cast is unchecked.
        mPresenter = (P) PresenterFactory.create(getClass());
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        initDefault();
        refreshUI();
    }

    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    @Override
    public void showError(String message) {
        Log.e(TAG, "showError: " + message);
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.clear();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
