/*
 * Sets GroupListItemFragment's mRecyclerView from the fragment's view when constructed and sets it
 * back to null in unbind, which may run only once.
 */
package com.dravitra.larkapp.famiry;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

/**
 * Binds GroupListItemFragment's card list; the lookup throws if the layout has no recycler_view.
 */
public class GroupListItemFragment_ViewBinding implements Unbinder {
  private GroupListItemFragment target;

  @UiThread
  public GroupListItemFragment_ViewBinding(GroupListItemFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupListItemFragment target = this.target;
    // A second unbind fails here, because the line below has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment no longer holds the view it was bound to.
    target.mRecyclerView = null;
  }
}
