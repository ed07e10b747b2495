/*
 * Adds the tip text binding for SceneEditActivity to the parent edit-screen bindings, and clears
 * it again before the parent's own unbind() runs.
 */
package com.dravitra.larkapp.famiry;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.GroupEditActivity_ViewBinding;

public class SceneEditActivity_ViewBinding extends GroupEditActivity_ViewBinding {
  private SceneEditActivity target;

  @UiThread
  public SceneEditActivity_ViewBinding(SceneEditActivity target) {
    // Without a root given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SceneEditActivity_ViewBinding(SceneEditActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the scene layout lacks tv_edit_tips or if that view is not a TextView.
    target.tvEditTips = Utils.findRequiredViewAsType(source, R.id.tv_edit_tips, "field 'tvEditTips'", TextView.class);
  }

  @Override
  public void unbind() {
    SceneEditActivity target = this.target;
    // A second unbind() throws here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEditTips = null;

    super.unbind();
  }
}
