/*
 * Binds the two device lists and the name field of GroupEditActivity by view id, and clears them
 * again on unbind.
 */
package com.dravitra.larkapp.refactor;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.CustomListView;

public class GroupEditActivity_ViewBinding implements Unbinder {
  private GroupEditActivity target;

  @UiThread
  public GroupEditActivity_ViewBinding(GroupEditActivity target) {
    // Searches the whole window of the activity for the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupEditActivity_ViewBinding(GroupEditActivity target, View source) {
    this.target = target;

    // Each lookup fails if the view is missing or is not of the given type, so the layout must
    // provide all three ids.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", CustomListView.class);
    target.mRecyclerView2 = Utils.findRequiredViewAsType(source, R.id.recycler_view2, "field 'mRecyclerView2'", CustomListView.class);
    target.mGroupNameTextView = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mGroupNameTextView'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupEditActivity target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRecyclerView2 = null;
    target.mGroupNameTextView = null;
  }
}
