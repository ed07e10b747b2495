/*
 * Binds the app bar and nickname field of SettingNickNameActivity and routes taps on the clear
 * icon to clearContent; unbind reverses this once.
 */
package com.dravitra.larkapp.me.refactor;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

public class SettingNickNameActivity_ViewBinding implements Unbinder {
  private SettingNickNameActivity target;

  private View view2131296530;

  @UiThread
  public SettingNickNameActivity_ViewBinding(SettingNickNameActivity target) {
    // Views are looked up in the decor view, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingNickNameActivity_ViewBinding(final SettingNickNameActivity target, View source) {
    this.target = target;

    View view;
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mAppBar'", AppBar.class);
    target.etNickName = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'etNickName'", EditText.class);
    // Only the clear icon gets a listener here; the app bar's right-hand text is wired by the
    // activity itself in initDefault.
    view = Utils.findRequiredView(source, R.id.iv_clear, "method 'clearContent'");
    view2131296530 = view;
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
    SettingNickNameActivity target = this.target;
    // Throws on a second call because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppBar = null;
    target.etNickName = null;

    view2131296530.setOnClickListener(null);
    view2131296530 = null;
  }
}
