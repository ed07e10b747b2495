/*
 * Connects SmartFragment to its layout: the constructor looks up each view by id and stores it in
 * the fragment's fields, and it sends clicks on smart_add and iv_right to handleAdd. unbind
 * reverses this by nulling those fields and removing both click listeners. It can run only once
 * per binding.
 */
package com.dravitra.larkapp.refactor.smart;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

public class SmartFragment_ViewBinding implements Unbinder {
    private SmartFragment target;

    /**
     * Both click views are kept so unbind can remove their listeners.
     */
    private View view7f090226;

    private View view7f090131;

    @UiThread
    public SmartFragment_ViewBinding(final SmartFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if the layout lacks the id, and the error message names the field
        // it was meant for.
        target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        target.containerView = Utils.findRequiredView(source, R.id.content, "field 'containerView'");
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.trl, "field 'refreshLayout'", TwinklingRefreshLayout.class);
        target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbarLayout, "field 'mAppBar'", AppBar.class);
        target.contentRootView = Utils.findRequiredView(source, R.id.content_root, "field 'contentRootView'");
        view = Utils.findRequiredView(source, R.id.smart_add, "method 'handleAdd'");
        view7f090226 = view;
        // A debouncing listener ignores a rapid second click, so a double tap opens the add screen
        // only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleAdd();
            }
        });
        // A second view with the same handler, so both buttons lead to handleAdd.
        view = Utils.findRequiredView(source, R.id.iv_right, "method 'handleAdd'");
        view7f090131 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleAdd();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SmartFragment target = this.target;
        // target is set to null below, so a second unbind call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emptyView = null;
        target.containerView = null;
        target.mRecyclerView = null;
        target.refreshLayout = null;
        target.mAppBar = null;
        target.contentRootView = null;

        view7f090226.setOnClickListener(null);
        view7f090226 = null;
        view7f090131.setOnClickListener(null);
        view7f090131 = null;
    }
}
