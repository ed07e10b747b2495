/*
 * Binds the views of PersonalInformationSectionActivity to its fields, wires two rows to its click
 * handlers, and undoes both in unbind. Every lookup is required, so binding fails when an id is
 * missing from the inflated layout. The two clicked views are kept in fields so that unbind can
 * detach their listeners.
 */
package com.dravitra.larkapp.me.refactor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

public class PersonalInformationSectionActivity_ViewBinding implements Unbinder {
  private PersonalInformationSectionActivity target;

  private View view2131296605;

  private View view2131296611;

  @UiThread
  public PersonalInformationSectionActivity_ViewBinding(
      PersonalInformationSectionActivity target) {
    // With no explicit root, the window's decor view is searched, so the activity's content view
    // must already be inflated.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalInformationSectionActivity_ViewBinding(
      final PersonalInformationSectionActivity target, View source) {
    this.target = target;

    View view;
    target.appBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'appBar'", AppBar.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickName'", TextView.class);
    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'ivHeader'", ImageView.class);
    target.tvMineAccount = Utils.findRequiredViewAsType(source, R.id.tv_mine_account, "field 'tvMineAccount'", TextView.class);
    // Clicks go through DebouncingOnClickListener, so a tap that comes right after another on the
    // same row does not call changeHeader again.
    view = Utils.findRequiredView(source, R.id.ll_header, "method 'changeHeader'");
    view2131296605 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeHeader();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_nickname, "method 'show_username'");
    view2131296611 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.show_username();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalInformationSectionActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBar = null;
    target.tvNickName = null;
    target.ivHeader = null;
    target.tvMineAccount = null;

    // Listeners are removed because the anonymous listeners reference the activity through target.
    view2131296605.setOnClickListener(null);
    view2131296605 = null;
    view2131296611.setOnClickListener(null);
    view2131296611 = null;
  }
}
