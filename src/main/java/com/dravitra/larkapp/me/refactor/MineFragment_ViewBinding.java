/*
 * Connects MineFragment to its inflated layout using ButterKnife. The constructor looks up each
 * view by id, stores the display views in the fragment's fields, and puts click listeners on the
 * eight clickable rows that call the fragment's handlers. unbind reverses all of this, clearing
 * the fragment's fields and removing the listeners so the views no longer point back at the
 * fragment. It can run only once per binding, because a second call throws.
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

/**
 * The clickable views are kept in fields here, not in the fragment, because unbind must reach them
 * later to remove their listeners.
 */
public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  private View uilVoiceView;

  private View languageLlView;

  private View uilQrcodeView;

  private View uilFeedbackView;

  private View uilHelpView;

  private View llUpdateAppView;

  private View btnSettingView;

  private View llPersonalInfoView;

  /**
   * Must run on the UI thread. Each findRequired call throws if the id is missing from source, and
   * the quoted field or method name is used in the error message.
   */
  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    target.tvMineAccount = Utils.findRequiredViewAsType(source, R.id.tv_mine_account, "field 'tvMineAccount'", TextView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickName'", TextView.class);
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.ic_head, "field 'ivHead'", ImageView.class);
    target.uil_language = Utils.findRequiredViewAsType(source, R.id.uil_language, "field 'uil_language'", TextView.class);
    target.tvCurrentVersion = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tvCurrentVersion'", TextView.class);
    target.tvNewVersionMark = Utils.findRequiredViewAsType(source, R.id.tv_new, "field 'tvNewVersionMark'", TextView.class);
    target.redDotView = Utils.findRequiredView(source, R.id.uil_feedback_red_dot, "field 'redDotView'");
    // One local variable is reused for each clickable row; the matching field keeps the reference
    // that unbind needs.
    view = Utils.findRequiredView(source, R.id.uil_voice, "method 'show_voice'");
    uilVoiceView = view;
    // ButterKnife's debouncing listener ignores further clicks until the first one has been
    // handled, so a quick double tap does not open the same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.show_voice();
      }
    });
    view = Utils.findRequiredView(source, R.id.language_ll, "method 'show_language'");
    languageLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.show_language();
      }
    });
    view = Utils.findRequiredView(source, R.id.uil_qrcode, "method 'show_qrcode'");
    uilQrcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.show_qrcode();
      }
    });
    view = Utils.findRequiredView(source, R.id.uil_feedback, "method 'show_feedback'");
    uilFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.show_feedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.uil_help, "method 'show_help'");
    uilHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.show_help();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_update_app, "method 'updateApp'");
    llUpdateAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting, "method 'go_setting'");
    btnSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go_setting();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_personal_info, "method 'show_username'");
    llPersonalInfoView = view;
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
    MineFragment target = this.target;
    // A second unbind finds target already null and fails here instead of clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so the binding is marked as used even before the fields are reset.
    this.target = null;

    target.tvMineAccount = null;
    target.tvNickName = null;
    target.ivHead = null;
    target.uil_language = null;
    target.tvCurrentVersion = null;
    target.tvNewVersionMark = null;
    target.redDotView = null;

    // Removing each listener drops the anonymous class that holds the fragment, so the views stop
    // keeping the fragment alive.
    uilVoiceView.setOnClickListener(null);
    uilVoiceView = null;
    languageLlView.setOnClickListener(null);
    languageLlView = null;
    uilQrcodeView.setOnClickListener(null);
    uilQrcodeView = null;
    uilFeedbackView.setOnClickListener(null);
    uilFeedbackView = null;
    uilHelpView.setOnClickListener(null);
    uilHelpView = null;
    llUpdateAppView.setOnClickListener(null);
    llUpdateAppView = null;
    btnSettingView.setOnClickListener(null);
    btnSettingView = null;
    llPersonalInfoView.setOnClickListener(null);
    llPersonalInfoView = null;
  }
}
