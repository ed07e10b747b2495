/*
 * Wires ForgotPassword1Activity's views on top of the base binding: it finds the account field and
 * gives the sign-in button a debouncing listener that calls handleForgot. unbind undoes this in
 * reverse order, clearing the field and the listener before the base unbind, and may run only
 * once.
 */
package com.dravitra.larkapp.login;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.login.CountryBaseActivity_ViewBinding;

public class ForgotPassword1Activity_ViewBinding extends CountryBaseActivity_ViewBinding {
  private ForgotPassword1Activity target;

  private View buttonSignInView;

  @UiThread
  public ForgotPassword1Activity_ViewBinding(ForgotPassword1Activity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgotPassword1Activity_ViewBinding(final ForgotPassword1Activity target, View source) {
    super(target, source);

    this.target = target;

    target.etAccount = Utils.findRequiredViewAsType(source, R.id.userNameEditText, "field 'etAccount'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.buttonSignIn, "method 'handleForgot'");
    buttonSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleForgot();
      }
    });
  }

  @Override
  public void unbind() {
    ForgotPassword1Activity target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAccount = null;

    buttonSignInView.setOnClickListener(null);
    buttonSignInView = null;

    super.unbind();
  }
}
