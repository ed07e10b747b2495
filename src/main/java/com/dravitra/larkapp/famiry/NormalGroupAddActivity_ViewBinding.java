/*
 * Connects NormalGroupAddActivity to its layout. The constructor looks up the name field and eight
 * clickable views under a root view, and routes each click to save(), clean() or nameSelect().
 * Every clicked view is kept in its own field so that unbind() can detach its listener later.
 * Binding must happen after the activity's content view is set, because a lookup of a missing id
 * fails, and unbind() may run only once.
 */
package com.dravitra.larkapp.famiry;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class NormalGroupAddActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; it becomes null after unbind(), which is how a second unbind() is
   * detected.
   */
  private NormalGroupAddActivity target;

  /**
   * Clicked views are held only so that unbind() can remove their listeners.
   */
  private View view7f09008a;

  private View view7f0902c3;

  private View view7f0901e6;

  private View view7f0901eb;

  private View view7f0901e8;

  private View view7f0901ed;

  private View view7f0901ea;

  private View view7f0901ef;

  @UiThread
  public NormalGroupAddActivity_ViewBinding(NormalGroupAddActivity target) {
    // With no root given, the window's decor view is searched, so the whole activity layout is
    // covered.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NormalGroupAddActivity_ViewBinding(final NormalGroupAddActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field or method when the id is absent from
    // the layout, so a layout without these ids cannot bind.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.name_et, "field 'mEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_right, "method 'save'");
    view7f0902c3 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a fast double tap on save does not start two create requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.clean, "method 'clean'");
    view7f09008a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clean();
      }
    });
    // All six preset buttons share nameSelect, which tells them apart by the clicked view's id, so
    // the view itself is passed through.
    view = Utils.findRequiredView(source, R.id.room_1_1, "method 'nameSelect'");
    view7f0901e6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nameSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.room_1_3, "method 'nameSelect'");
    view7f0901e8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nameSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.room_1_5, "method 'nameSelect'");
    view7f0901ea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nameSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.room_2_1, "method 'nameSelect'");
    view7f0901eb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nameSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.room_2_3, "method 'nameSelect'");
    view7f0901ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nameSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.room_2_5, "method 'nameSelect'");
    view7f0901ef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nameSelect(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NormalGroupAddActivity target = this.target;
    // Clearing target first makes any later call fail here instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;

    // Listeners are removed so the views no longer hold references back to the activity.
    view7f0902c3.setOnClickListener(null);
    view7f0902c3 = null;
    view7f09008a.setOnClickListener(null);
    view7f09008a = null;
    view7f0901e6.setOnClickListener(null);
    view7f0901e6 = null;
    view7f0901e8.setOnClickListener(null);
    view7f0901e8 = null;
    view7f0901ea.setOnClickListener(null);
    view7f0901ea = null;
    view7f0901eb.setOnClickListener(null);
    view7f0901eb = null;
    view7f0901ed.setOnClickListener(null);
    view7f0901ed = null;
    view7f0901ef.setOnClickListener(null);
    view7f0901ef = null;
  }
}
