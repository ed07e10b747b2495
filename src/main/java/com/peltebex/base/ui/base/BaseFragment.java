/*
 * Fragment counterpart of BaseActivity that separates the view's lifetime from the fragment's:
 * bound views are released in onDestroyView, while the presenter and Rx subscriptions live until
 * onDestroy, so they survive a view being destroyed and recreated. The MvpView loading and error
 * calls are forwarded to the host activity; showToast is left to subclasses.
 */
package com.peltebex.base.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base tab/page: generateView() gives the view, which is bound; the presenter is created from the
 * generic argument and attached; initDefault() then refreshUI() run once the view exists.
 * Loading and errors are shown by the host BaseActivity.
 */
public abstract class BaseFragment<P extends MvpPresenter> extends Fragment implements MvpView {

    protected String TAG = getClass().getSimpleName();

    protected P mPresenter;

    private Unbinder unbinder;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected abstract View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initDefault();

    protected abstract void refreshUI();

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = generateView(inflater, container, savedInstanceState);
        // Bound against the inflated view, since the fragment itself is not a view root.
        unbinder = ButterKnife.bind(this, view);
        // The presenter is kept across view recreation, so it is created and attached at most once
        // between onDestroy calls.
        if (mPresenter == null) {
            mPresenter = (P) PresenterFactory.create(getClass());
            if (mPresenter != null) {
                mPresenter.attachView(this);
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike presenter setup, these run every time a view is created, for example again when
        // the fragment returns from the back stack.
        initDefault();
        refreshUI();
    }

    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    @Override
    public void showLoading(String message) {
        // If the host is not a BaseActivity, or getActivity() is null because the fragment is
        // detached, the call is dropped silently; the other forwarders below behave the same way.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(message);
        }
    }

    @Override
    public void showLoading(String message, boolean cancelable) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(message, cancelable);
        }
    }

    @Override
    public void dismissLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    @Override
    public void showError(String message) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showError(message);
        }
    }

    @Override
    public void onDestroyView() {
        // Released here because the view can be destroyed while the fragment stays; stale bindings
        // would point at dead views.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        compositeDisposable.clear();
        if (mPresenter != null) {
            mPresenter.detachView();
            // Nulled so that a later onCreateView builds and attaches a fresh presenter.
            mPresenter = null;
        }
        super.onDestroy();
    }
}
