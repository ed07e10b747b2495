/*
 * Extends the parent binding for SmartEditActivity. Once the superclass has bound the shared edit
 * views, this class binds the switch, the action text and the background image. Debounced taps on
 * the background image call selectBg, and taps on the delete view call deleteSmart. unbind clears
 * these fields and listeners before delegating to the superclass, and throws if called twice.
 */
package com.dravitra.larkapp.refactor.smart.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.GroupEditActivity_ViewBinding;

public class SmartEditActivity_ViewBinding extends GroupEditActivity_ViewBinding {
    private SmartEditActivity target;
    private View view2131296809;
    private View view2131296810;

    @UiThread
    public SmartEditActivity_ViewBinding(SmartEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SmartEditActivity_ViewBinding(final SmartEditActivity target, View source) {
        // The parent binds first, so its fields are set before these lookups run.
        super(target, source);
        this.target = target;
        target.mSwitchButton = (SwitchButton)Utils.findRequiredViewAsType(source, R.id.smart_add_state_sb, "field 'mSwitchButton'", SwitchButton.class);
        target.mActionTextView = (TextView)Utils.findRequiredViewAsType(source, R.id.smart_action_tv, "field 'mActionTextView'", TextView.class);
        // One view is both the mBgImageView field and the selectBg click target; castView checks
        // that it is an ImageView.
        View view = Utils.findRequiredView(source, R.id.smart_bg, "field 'mBgImageView' and method 'selectBg'");
        target.mBgImageView = (ImageView)Utils.castView(view, R.id.smart_bg, "field 'mBgImageView'", ImageView.class);
        // The view is kept so unbind can remove its listener later.
        this.view2131296809 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.selectBg();
            }
        });
        // The delete view only gets a listener and is not stored in any activity field.
        view = Utils.findRequiredView(source, R.id.smart_delete, "method 'deleteSmart'");
        this.view2131296810 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.deleteSmart();
            }
        });
    }

    @Override
    public void unbind() {
        SmartEditActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mSwitchButton = null;
            target.mActionTextView = null;
            target.mBgImageView = null;
            this.view2131296809.setOnClickListener(null);
            this.view2131296809 = null;
            this.view2131296810.setOnClickListener(null);
            this.view2131296810 = null;
            // The superclass unbind runs last, after this class has cleared its own references.
            super.unbind();
        }
    }
}
