/*
 * Binds TimerListActivity's three view fields to views in its layout and clears them again on
 * unbind.
 */
package com.dravitra.larkapp.refactor.device.timer;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class TimerListActivity_ViewBinding implements Unbinder {
  private TimerListActivity target;

  @UiThread
  public TimerListActivity_ViewBinding(TimerListActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimerListActivity_ViewBinding(TimerListActivity target, View source) {
    this.target = target;

    // The required lookups throw if an ID is missing or the view has the wrong type, naming the
    // field in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyViewView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyViewView'");
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimerListActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyViewView = null;
    target.mTitleTextView = null;
  }
}
