/*
 * Binds the web view of H5PageActivity by id from the activity's window and clears it on unbind.
 */
package com.dravitra.larkapp.refactor;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltebex.larkjs.LarkWebView;
import com.dravitra.larkapp.R;

public class H5PageActivity_ViewBinding implements Unbinder {
  private H5PageActivity target;

  @UiThread
  public H5PageActivity_ViewBinding(H5PageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public H5PageActivity_ViewBinding(H5PageActivity target, View source) {
    this.target = target;

    // Fails if the layout has no lark_webView of type LarkWebView; the back icon is not bound here
    // but looked up in the activity.
    target.larkWebView = Utils.findRequiredViewAsType(source, R.id.lark_webView, "field 'larkWebView'", LarkWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    H5PageActivity target = this.target;
    // Unbinding a second time throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.larkWebView = null;
  }
}
