/*
 * Binds NormalGroupEditActivity's tip text view on top of the bindings that
 * GroupEditActivity_ViewBinding makes for the shared edit screen, and releases it again in
 * unbind().
 */
package com.dravitra.larkapp.famiry;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.GroupEditActivity_ViewBinding;

public class NormalGroupEditActivity_ViewBinding extends GroupEditActivity_ViewBinding {
  private NormalGroupEditActivity target;

  @UiThread
  public NormalGroupEditActivity_ViewBinding(NormalGroupEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NormalGroupEditActivity_ViewBinding(NormalGroupEditActivity target, View source) {
    // The parent binds first, so its fields are in place before this class adds its own.
    super(target, source);

    this.target = target;

    target.tvEditTips = Utils.findRequiredViewAsType(source, R.id.tv_edit_tips, "field 'tvEditTips'", TextView.class);
  }

  @Override
  public void unbind() {
    NormalGroupEditActivity target = this.target;
    // This class clears its own field before calling super.unbind(), which is the reverse of the
    // binding order.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEditTips = null;

    super.unbind();
  }
}
