/*
 * Binds the country/region row shared by the sign-in, sign-up and forgot-password layouts: the
 * region name (tv_region) and the row (ll_region), whose click opens the region choice. The
 * subclasses' bindings extend this one and call super.unbind() last.
 */
package com.dravitra.larkapp.refactor.login;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class CountryBaseActivity_ViewBinding implements Unbinder {
  private CountryBaseActivity target;

  private View regionClickView;

  @UiThread
  public CountryBaseActivity_ViewBinding(CountryBaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CountryBaseActivity_ViewBinding(final CountryBaseActivity target, View source) {
    this.target = target;

    target.tvRegion = Utils.findRequiredViewAsType(source, R.id.tv_region, "field 'tvRegion'", TextView.class);
    regionClickView = Utils.findRequiredView(source, R.id.ll_region, "method 'chooseRegion'");
    regionClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseRegion();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CountryBaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRegion = null;

    regionClickView.setOnClickListener(null);
    regionClickView = null;
  }
}
