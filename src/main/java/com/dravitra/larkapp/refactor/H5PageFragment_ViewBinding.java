/*
 * Binds the web view of H5PageFragment from the fragment's own view and clears it on unbind.
 */
package com.dravitra.larkapp.refactor;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltebex.larkjs.LarkWebView;
import com.dravitra.larkapp.R;

public class H5PageFragment_ViewBinding implements Unbinder {
  private H5PageFragment target;

  /**
   * Takes the source view explicitly, because a fragment has no window of its own to search.
   */
  @UiThread
  public H5PageFragment_ViewBinding(H5PageFragment target, View source) {
    this.target = target;

    target.larkWebView = Utils.findRequiredViewAsType(source, R.id.lark_webView, "field 'larkWebView'", LarkWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    H5PageFragment target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.larkWebView = null;
  }
}
