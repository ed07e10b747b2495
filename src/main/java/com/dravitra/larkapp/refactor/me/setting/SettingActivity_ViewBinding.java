/*
 * Binds SettingActivity's change-password row and its three click handlers to views found by id,
 * and undoes that in unbind. The one-argument constructor binds against the window's decor view,
 * so ids are searched in the whole window. Each view with a listener is kept in a field so unbind
 * can detach it; unbind throws if called twice.
 */
package com.dravitra.larkapp.refactor.me.setting;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    private View view7f0902e5;
    private View view7f0902e0;
    private View view7f090076;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Every id must exist in source; a missing one throws with the quoted field or method name.
     */
    @UiThread
    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;

        View view;
        // uil_password is both the changePasswordView field and the show_password click target, so
        // one lookup serves both.
        view = Utils.findRequiredView(source, R.id.uil_password, "field 'changePasswordView' and method 'show_password'");
        target.changePasswordView = view;
        view7f0902e5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.show_password();
            }
        });
        view = Utils.findRequiredView(source, R.id.uil_destroy, "method 'delete_account'");
        view7f0902e0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.delete_account();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_signout, "method 'signOut'");
        view7f090076 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.signOut();
            }
        });
    }

    /**
     * target is cleared first so a repeated call hits the null check; then the field is nulled and
     * each listener removed.
     */
    @CallSuper
    @Override
    public void unbind() {
        SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.changePasswordView = null;

        view7f0902e5.setOnClickListener(null);
        view7f0902e5 = null;
        view7f0902e0.setOnClickListener(null);
        view7f0902e0 = null;
        view7f090076.setOnClickListener(null);
        view7f090076 = null;
    }
}
