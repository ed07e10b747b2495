/*
 * Connects ScanShareActivity's annotated field and click handlers to views found under a given
 * root, and unbind reverses that. The single-argument constructor uses the activity window's decor
 * view as the root. Clicks go through debouncing listeners to the activity's inputDsn and apMode
 * methods. The clicked views are kept only so their listeners can be removed later.
 */
package com.dravitra.larkapp.device;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class ScanShareActivity_ViewBinding implements Unbinder {
  private ScanShareActivity target;

  private View inputDsnView;
  private View apModeView;

  @UiThread
  public ScanShareActivity_ViewBinding(ScanShareActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanShareActivity_ViewBinding(final ScanShareActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing or has the wrong type, and the description
    // string names the field or method in that error.
    target.llZigbeeConfig = Utils.findRequiredViewAsType(source, R.id.ll_zigbee_config, "field 'llZigbeeConfig'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_input_dsn, "method 'inputDsn'");
    inputDsnView = view;
    // The debouncing listener ignores a second click that arrives in quick succession, so a double
    // tap does not start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputDsn();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_ap_mode, "method 'apMode'");
    apModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.apMode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanShareActivity target = this.target;
    // Calling unbind a second time throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llZigbeeConfig = null;

    // Listeners are cleared and references dropped so that neither the views nor this binding keep
    // the activity alive.
    inputDsnView.setOnClickListener(null);
    inputDsnView = null;
    apModeView.setOnClickListener(null);
    apModeView = null;
  }
}
