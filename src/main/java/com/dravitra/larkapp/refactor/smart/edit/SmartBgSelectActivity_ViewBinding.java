/*
 * Connects SmartBgSelectActivity to its layout by storing the recycler view in the activity's
 * field and making a tap on the tv_right view call onSave. unbind reverses both steps and may run
 * only once per binding.
 */
package com.dravitra.larkapp.refactor.smart.edit;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class SmartBgSelectActivity_ViewBinding implements Unbinder {
    private SmartBgSelectActivity target;
    private View view2131296963;

    @UiThread
    public SmartBgSelectActivity_ViewBinding(SmartBgSelectActivity target) {
        // Uses the window's decor view as the lookup root, so the search covers the whole activity
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SmartBgSelectActivity_ViewBinding(final SmartBgSelectActivity target, View source) {
        this.target = target;
        // Throws, naming the field, when the view is missing or has a different type.
        target.mRecyclerView = (RecyclerView)Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.tv_right, "method 'onSave'");
        this.view2131296963 = view;
        // The debouncing listener drops rapid repeat taps, which keeps onSave and its finish from
        // running several times in a burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onSave();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        SmartBgSelectActivity target = this.target;
        // A second unbind throws because the first one already cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mRecyclerView = null;
            // Removing the listener drops the anonymous listener's reference to target, so the
            // view no longer holds the activity.
            this.view2131296963.setOnClickListener(null);
            this.view2131296963 = null;
        }
    }
}
