/*
 * Fragment form of the web page screen: newInstance stores the URL as the "pagePath" argument, and
 * refreshUI loads it into the bound web view.
 */
package com.dravitra.larkapp.refactor;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.peltebex.larkjs.LarkWebView;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.widget.BaseFragment;

public class H5PageFragment extends BaseFragment {

    @BindView(R.id.lark_webView)
    LarkWebView larkWebView;

    /**
     * This is the only place the argument is set, and refreshUI reads getArguments without a null
     * check, so the fragment must be created here.
     */
    public static H5PageFragment newInstance(String pagePath) {
        Bundle bundle = new Bundle();
        bundle.putString("pagePath", pagePath);
        H5PageFragment fragment = new H5PageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        String pagePath = getArguments().getString("pagePath");
        Log.d(TAG, "refreshUI: " + pagePath);
        larkWebView.loadUrl(pagePath);
    }

    @Override
    protected void initDefault() {

    }

    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_device, which must contain lark_webView for the binding to succeed.
        return inflater.inflate(R.layout.fragment_device, container, false);
    }

    @Override
    public void onDestroyView() {
        // The web view is destroyed together with the fragment's view, before the base teardown.
        larkWebView.destroy();
        super.onDestroyView();
    }
}
