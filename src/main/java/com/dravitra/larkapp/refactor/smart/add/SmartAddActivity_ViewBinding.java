/*
 * Connects SmartAddActivity to its views: the constructor looks up the name field, the switch, the
 * description text and the background image by id. Clicks on the background go to selectBg, and
 * clicks on tv_right go to onSave. unbind nulls those fields and removes both click listeners. It
 * throws if called a second time.
 */
package com.dravitra.larkapp.refactor.smart.add;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.dravitra.larkapp.R;

public class SmartAddActivity_ViewBinding implements Unbinder {
    private SmartAddActivity target;

    /**
     * Both click views are kept so unbind can remove their listeners.
     */
    private View view7f090229;

    private View view7f0902c3;

    @UiThread
    public SmartAddActivity_ViewBinding(SmartAddActivity target) {
        // An activity binds against its window's decor view, which holds the whole content layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SmartAddActivity_ViewBinding(final SmartAddActivity target, View source) {
        this.target = target;

        View view;
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.smart_add_name_et, "field 'mEditText'", EditText.class);
        target.mSwitchButton = Utils.findRequiredViewAsType(source, R.id.smart_add_state_sb, "field 'mSwitchButton'", SwitchButton.class);
        target.mActionTextView = Utils.findRequiredViewAsType(source, R.id.smart_action_tv, "field 'mActionTextView'", TextView.class);
        // One lookup serves two purposes: castView checks that the view is an ImageView for the
        // field, and the same view gets the selectBg click handler.
        view = Utils.findRequiredView(source, R.id.smart_bg, "field 'mBgImageView' and method 'selectBg'");
        target.mBgImageView = Utils.castView(view, R.id.smart_bg, "field 'mBgImageView'", ImageView.class);
        view7f090229 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectBg();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_right, "method 'onSave'");
        view7f0902c3 = view;
        // The debouncing listener ignores a rapid second tap, so a double tap on save starts only
        // one create request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSave();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SmartAddActivity target = this.target;
        // target is cleared below, so unbinding twice fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEditText = null;
        target.mSwitchButton = null;
        target.mActionTextView = null;
        target.mBgImageView = null;

        view7f090229.setOnClickListener(null);
        view7f090229 = null;
        view7f0902c3.setOnClickListener(null);
        view7f0902c3 = null;
    }
}
