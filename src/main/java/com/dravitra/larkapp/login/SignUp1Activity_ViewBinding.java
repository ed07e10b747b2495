/*
 * Wires SignUp1Activity's annotated fields and click handlers to views in the inflated layout, and
 * undoes that on unbind. The constructor finds each view by id under source, casts it to the
 * field's type and attaches a click listener that calls the matching activity method. Views that
 * carry listeners are kept in fields so unbind can detach them later. unbind may run only once: it
 * clears the activity's fields and listeners before the base binding clears its own.
 */
package com.dravitra.larkapp.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.login.CountryBaseActivity_ViewBinding;
import com.dravitra.larkapp.widget.PasswordEditText;

public class SignUp1Activity_ViewBinding extends CountryBaseActivity_ViewBinding {
  private SignUp1Activity target;

  private View view7f09014a;

  private View view7f0901c4;

  private View view7f09021a;

  private View view7f090079;

  @UiThread
  public SignUp1Activity_ViewBinding(SignUp1Activity target) {
    // With no explicit root, views are looked up from the window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignUp1Activity_ViewBinding(final SignUp1Activity target, View source) {
    // The base binding runs first, so CountryBaseActivity's fields are bound before this class's.
    super(target, source);

    this.target = target;

    View view;
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.account, "field 'etAccount'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'etPassword'", PasswordEditText.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.chb_terms, "field 'mCheckBox'", CheckBox.class);
    // lience_tv serves as both a field and a click target, so one lookup feeds both and the view
    // is then cast to TextView.
    view = Utils.findRequiredView(source, R.id.lience_tv, "field 'licenseTextView' and method 'goLicense'");
    target.licenseTextView = Utils.castView(view, R.id.lience_tv, "field 'licenseTextView'", TextView.class);
    view7f09014a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goLicense();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_tv, "field 'privacyTextView' and method 'goPrivacy'");
    target.privacyTextView = Utils.castView(view, R.id.privacy_tv, "field 'privacyTextView'", TextView.class);
    view7f0901c4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goPrivacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.signUpTextView, "method 'goSignIn'");
    view7f09021a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goSignIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonSignIn, "method 'handleSignUp'");
    view7f090079 = view;
    // Debouncing keeps a quick double tap from calling handleSignUp twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSignUp();
      }
    });
  }

  @Override
  public void unbind() {
    SignUp1Activity target = this.target;
    // A second unbind fails fast instead of clearing fields and listeners again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAccount = null;
    target.etPassword = null;
    target.mCheckBox = null;
    target.licenseTextView = null;
    target.privacyTextView = null;

    view7f09014a.setOnClickListener(null);
    view7f09014a = null;
    view7f0901c4.setOnClickListener(null);
    view7f0901c4 = null;
    view7f09021a.setOnClickListener(null);
    view7f09021a = null;
    view7f090079.setOnClickListener(null);
    view7f090079 = null;

    // Base cleanup runs last, the reverse of the constructor's order.
    super.unbind();
  }
}
