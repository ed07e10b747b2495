/*
 * Connects a FamilyHomeFragment to the views inside a given root and removes that link again in
 * unbind. The constructor finds each required view by id, stores it in a fragment field, and
 * attaches debouncing click listeners that call four fragment methods: updateHomeName, roomCreate,
 * startLoadWeatherInfo and addDisposable's neighbour addDevice. The views that carry listeners are
 * kept in fields so that unbind can detach them. unbind works once, and a second call throws
 * IllegalStateException.
 */
package com.dravitra.larkapp.famiry.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.google.android.material.appbar.AppBarLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dravitra.larkapp.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class FamilyHomeFragment_ViewBinding implements Unbinder {
  /**
   * target stays non-null until unbind runs, and null marks the bindings as cleared.
   */
  private FamilyHomeFragment target;

  /**
   * These four fields are the views that have click listeners, kept so unbind can remove each
   * listener.
   */
  private View view7f0901d5;

  private View view7f090048;

  private View view7f0902d8;

  private View view7f090047;

  @UiThread
  public FamilyHomeFragment_ViewBinding(final FamilyHomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, and the quoted text names the
    // field in that error. findRequiredViewAsType also throws if the view is not the expected
    // class.
    target.contentView = Utils.findRequiredView(source, R.id.centent, "field 'contentView'");
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl, "field 'mSwipeRefreshLayout'", TwinklingRefreshLayout.class);
    target.bgImageView = Utils.findRequiredViewAsType(source, R.id.bg_imageview, "field 'bgImageView'", ImageView.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.appbarLayout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.sceneBanner = Utils.findRequiredViewAsType(source, R.id.onekey_list, "field 'sceneBanner'", BGABanner.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'mTabLayout'", MagicIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.sceneLayout = Utils.findRequiredView(source, R.id.onekey_ll, "field 'sceneLayout'");
    target.tablayoutLinearLayout = Utils.findRequiredViewAsType(source, R.id.tablayout_ll, "field 'tablayoutLinearLayout'", LinearLayout.class);
    target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tv_appName, "field 'tvAppName'", TextView.class);
    // The local view is reused for each lookup, so it is stored in its field before the next
    // lookup replaces it.
    view = Utils.findRequiredView(source, R.id.rl_appName, "method 'updateHomeName'");
    view7f0901d5 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so a
    // fast double tap on the name row calls updateHomeName only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateHomeName();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_group_iv, "method 'roomCreate'");
    view7f090048 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.roomCreate();
      }
    });
    // Tapping the weather guide text starts the weather load directly.
    view = Utils.findRequiredView(source, R.id.tv_weather_guide, "method 'startLoadWeatherInfo'");
    view7f0902d8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startLoadWeatherInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_device, "method 'addDevice'");
    view7f090047 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDevice();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FamilyHomeFragment target = this.target;
    // Checking for null first makes a second unbind fail loudly instead of clearing fields that
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields drops its references to views that may outlive it.
    target.contentView = null;
    target.mSwipeRefreshLayout = null;
    target.bgImageView = null;
    target.mAppBarLayout = null;
    target.sceneBanner = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.sceneLayout = null;
    target.tablayoutLinearLayout = null;
    target.tvAppName = null;

    // Removing each listener releases the anonymous class, which captured target. Without this, a
    // view would still hold on to the fragment after unbind.
    view7f0901d5.setOnClickListener(null);
    view7f0901d5 = null;
    view7f090048.setOnClickListener(null);
    view7f090048 = null;
    view7f0902d8.setOnClickListener(null);
    view7f0902d8 = null;
    view7f090047.setOnClickListener(null);
    view7f090047 = null;
  }
}
