/*
 * Binds UpdateHomeNameActivity's app bar and name field, and routes taps on the clear icon to
 * clearContent. unbind removes these again and may run only once.
 */
package com.dravitra.larkapp.famiry.home;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

public class UpdateHomeNameActivity_ViewBinding implements Unbinder {
  private UpdateHomeNameActivity target;

  private View view7f090112;

  @UiThread
  public UpdateHomeNameActivity_ViewBinding(UpdateHomeNameActivity target) {
    // Uses the window's decor view as the root, so it needs setContentView to have run first.
    // Otherwise the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateHomeNameActivity_ViewBinding(final UpdateHomeNameActivity target, View source) {
    this.target = target;

    View view;
    target.appBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'appBar'", AppBar.class);
    target.etHomeName = Utils.findRequiredViewAsType(source, R.id.et_homename, "field 'etHomeName'", EditText.class);
    // This throws if R.id.iv_clear is missing from the layout. The view is kept so unbind can
    // detach its listener.
    view = Utils.findRequiredView(source, R.id.iv_clear, "method 'clearContent'");
    view7f090112 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearContent();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateHomeNameActivity target = this.target;
    // A second unbind throws here instead of acting on fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBar = null;
    target.etHomeName = null;

    // Removing the listener releases the captured activity reference held by the anonymous
    // listener.
    view7f090112.setOnClickListener(null);
    view7f090112 = null;
  }
}
