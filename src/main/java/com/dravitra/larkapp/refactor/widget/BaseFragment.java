/*
 * Sends toast requests from fragments to the host activity. After each UI refresh, it wires the
 * optional left app-bar image and text views to handlers that press back by default, and
 * subclasses can override either handler.
 */
package com.dravitra.larkapp.refactor.widget;

import android.view.View;

import com.peltebex.base.ui.base.MvpPresenter;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;

public abstract class BaseFragment<P extends MvpPresenter> extends com.peltebex.base.ui.base.BaseFragment<P> {

    /**
     * The host activity must be the refactor BaseActivity, or this cast fails with a
     * ClassCastException; the same holds for the String overload below.
     */
    @Override
    public void showToast(int stringRes) {
        ((BaseActivity) getActivity()).showToast(stringRes);
    }

    @Override
    public void showToast(String msg) {
        ((BaseActivity) getActivity()).showToast(msg);
    }

    @Override
    protected void refreshUI() {
        // This runs against getView(), so it must only be called once the fragment's view exists;
        // layouts without these ids just skip the wiring.
        View ivLeft = getView().findViewById(R.id.iv_left);
        if (ivLeft != null) {
            ivLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appBarLeftIvClicked();
                }
            });
        }

        View tvLeft = getView().findViewById(R.id.tv_left);
        if (tvLeft != null) {
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appBarLeftTvClicked();
                }
            });
        }
    }

    protected void appBarLeftIvClicked() {
        getActivity().onBackPressed();
    }

    protected void appBarLeftTvClicked() {
        getActivity().onBackPressed();
    }
}
