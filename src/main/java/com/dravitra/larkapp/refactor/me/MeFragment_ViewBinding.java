/*
 * Connects MeFragment's annotated fields and click handlers to views found in a given root, and
 * disconnects them in unbind. The constructor looks up each id, requiring it to exist, assigns the
 * three view fields and attaches debouncing listeners that call the matching fragment method. Each
 * view with a listener is also kept in its own field so unbind can remove that listener. unbind
 * works once; a second call throws.
 */
package com.dravitra.larkapp.refactor.me;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound; unbind sets it to null, which is how a repeated unbind is detected.
     */
    private MeFragment target;

    /**
     * Views holding click listeners, kept only so unbind can detach them; view7f0902d3 is the same
     * view as tv_user_name.
     */
    private View view7f0902d3;
    private View view7f0902e7;
    private View view7f0902e6;
    private View view7f0902e3;
    private View view7f090075;

    /**
     * source must contain every bound id; findRequiredView throws when one is missing, and the
     * quoted text names the field or method that needed it.
     */
    @UiThread
    public MeFragment_ViewBinding(final MeFragment target, View source) {
        this.target = target;

        View view;
        // tv_user_name is both a field and a click target, so one lookup is cast for the field and
        // also gets the show_username listener.
        view = Utils.findRequiredView(source, R.id.tv_user_name, "field 'tv_user_name' and method 'show_username'");
        target.tv_user_name = Utils.castView(view, R.id.tv_user_name, "field 'tv_user_name'", TextView.class);
        view7f0902d3 = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap leads to one call
        // into the fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.show_username();
            }
        });
        // The avatar and header get no listener here; refreshUI sets the avatar's click handler
        // itself.
        target.iv_user_image = Utils.findRequiredViewAsType(source, R.id.iv_user_image, "field 'iv_user_image'", CircleImageView.class);
        target.rl_header = Utils.findRequiredView(source, R.id.rl_header, "field 'rl_header'");
        view = Utils.findRequiredView(source, R.id.uil_voice, "method 'show_voice'");
        view7f0902e7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.show_voice();
            }
        });
        view = Utils.findRequiredView(source, R.id.uil_qrcode, "method 'show_qrcode'");
        view7f0902e6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.show_qrcode();
            }
        });
        view = Utils.findRequiredView(source, R.id.uil_help, "method 'show_help'");
        view7f0902e3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.show_help();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_setting, "method 'go_setting'");
        view7f090075 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.go_setting();
            }
        });
    }

    /**
     * target is cleared first so a second call fails the null check. Then the fragment's view
     * fields are nulled and every listener is removed, so the views no longer reach the fragment
     * through its handlers.
     */
    @CallSuper
    @Override
    public void unbind() {
        MeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_user_name = null;
        target.iv_user_image = null;
        target.rl_header = null;

        view7f0902d3.setOnClickListener(null);
        view7f0902d3 = null;
        view7f0902e7.setOnClickListener(null);
        view7f0902e7 = null;
        view7f0902e6.setOnClickListener(null);
        view7f0902e6 = null;
        view7f0902e3.setOnClickListener(null);
        view7f0902e3 = null;
        view7f090075.setOnClickListener(null);
        view7f090075 = null;
    }
}
