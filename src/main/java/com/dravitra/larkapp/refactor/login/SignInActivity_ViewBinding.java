/*
 * Binds views from a SignInActivity layout into the activity's fields and routes taps on six
 * controls to its sign-in, sign-up, OAuth and forgot-password methods. The constructor looks up
 * each view by id and attaches a debouncing click listener. The clickable views are also kept here
 * so that unbind can detach their listeners. unbind clears this class's fields and the activity's,
 * then hands over to the base binding. A binding can be unbound only once.
 */
package com.dravitra.larkapp.refactor.login;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.PasswordEditText;

public class SignInActivity_ViewBinding extends CountryBaseActivity_ViewBinding {
  private SignInActivity target;

  /**
   * Kept only so unbind can remove each listener; the activity never sees these references.
   */
  private View wechatClickView;
  private View googleClickView;
  private View facebookClickView;
  private View signInClickView;
  private View signUpClickView;
  private View forgotPasswordClickView;

  @UiThread
  public SignInActivity_ViewBinding(SignInActivity target) {
    // Uses the window's decor view as the lookup root, so any view in the activity's window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignInActivity_ViewBinding(final SignInActivity target, View view) {
    // The base binding fills its own fields first; this constructor then adds the sign-in specific
    // ones.
    super(target, view);

    this.target = target;

    target.etAccount = Utils.findRequiredViewAsType(view, R.id.userNameEditText, "field 'etAccount'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(view, R.id.passwordEditText, "field 'etPassword'", PasswordEditText.class);
    target.webView = Utils.findRequiredViewAsType(view, R.id.webview, "field 'webView'", WebView.class);
    // One lookup serves both the ImageButton field and the click handler; the description string
    // names both and appears in the exception if the id is absent.
    View wechatView = Utils.findRequiredView(view, R.id.iv_wechat, "field 'ivWechat' and method 'wechatSignIn'");
    target.ivWechat = Utils.castView(wechatView, R.id.iv_wechat, "field 'ivWechat'", ImageButton.class);
    wechatClickView = wechatView;
    // DebouncingOnClickListener drops rapid repeated taps, so one burst starts only one WeChat
    // sign-in.
    wechatView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wechatSignIn();
      }
    });
    View googleView = Utils.findRequiredView(view, R.id.google_login, "field 'ivGoogle' and method 'googleSignIn'");
    target.ivGoogle = Utils.castView(googleView, R.id.google_login, "field 'ivGoogle'", ImageButton.class);
    googleClickView = googleView;
    googleView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.googleSignIn();
      }
    });
    View facebookView = Utils.findRequiredView(view, R.id.facebook_login, "field 'ivFacebook' and method 'faceBookOAuthSignIn'");
    target.ivFacebook = Utils.castView(facebookView, R.id.facebook_login, "field 'ivFacebook'", ImageButton.class);
    facebookClickView = facebookView;
    facebookView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.faceBookOAuthSignIn();
      }
    });
    // Bound as a plain View with no listener, so the activity can show or hide the OAuth row as a
    // whole.
    target.oAuthView = Utils.findRequiredView(view, R.id.o_auth_ll, "field 'oAuthView'");
    // These three views get handlers only; no activity field points at them.
    signInClickView = Utils.findRequiredView(view, R.id.buttonSignIn, "method 'handleSignIn'");
    signInClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSignIn();
      }
    });
    signUpClickView = Utils.findRequiredView(view, R.id.signUpTextView, "method 'handleSignUp'");
    signUpClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSignUp();
      }
    });
    forgotPasswordClickView = Utils.findRequiredView(view, R.id.forgot_password, "method 'forgotPassword'");
    forgotPasswordClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPassword();
      }
    });
  }

  @Override
  public void unbind() {
    SignInActivity target = this.target;
    // A second unbind throws here instead of failing on already-null click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAccount = null;
    target.etPassword = null;
    target.webView = null;
    target.ivWechat = null;
    target.ivGoogle = null;
    target.ivFacebook = null;
    target.oAuthView = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the cleared activity.
    wechatClickView.setOnClickListener(null);
    wechatClickView = null;
    googleClickView.setOnClickListener(null);
    googleClickView = null;
    facebookClickView.setOnClickListener(null);
    facebookClickView = null;
    signInClickView.setOnClickListener(null);
    signInClickView = null;
    signUpClickView.setOnClickListener(null);
    signUpClickView = null;
    forgotPasswordClickView.setOnClickListener(null);
    forgotPasswordClickView = null;

    // Runs last, so the base fields are cleared after this class's own.
    super.unbind();
  }
}
