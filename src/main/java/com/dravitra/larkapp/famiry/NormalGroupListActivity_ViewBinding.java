/*
 * Binds NormalGroupListActivity's list view and routes clicks on the add view to add(). That view
 * is kept so unbind() can detach its listener. unbind() clears the list field and the listener,
 * and fails if called twice.
 */
package com.dravitra.larkapp.famiry;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.CustomListView;

public class NormalGroupListActivity_ViewBinding implements Unbinder {
  private NormalGroupListActivity target;

  private View view7f09004a;

  @UiThread
  public NormalGroupListActivity_ViewBinding(NormalGroupListActivity target) {
    // Uses the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NormalGroupListActivity_ViewBinding(final NormalGroupListActivity target, View source) {
    this.target = target;

    View view;
    // The list must exist in the layout under this id and be a CustomListView, otherwise binding
    // throws.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", CustomListView.class);
    view = Utils.findRequiredView(source, R.id.add_onekey, "method 'add'");
    view7f09004a = view;
    // The debounced listener drops a repeat tap that arrives before the first is handled, so add()
    // does not open two add screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.add();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NormalGroupListActivity target = this.target;
    // target is nulled first, so a second unbind() fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    view7f09004a.setOnClickListener(null);
    view7f09004a = null;
  }
}
