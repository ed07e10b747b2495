/*
 * Base for the app's MVP screens, adding shared behaviour on top of the library base activity.
 * Every resource lookup is rescaled by AutoSize, and the context is wrapped with the saved
 * language so the activity and the app-wide resources use one locale. refreshUI wires optional
 * title-bar buttons to overridable hooks and styles the status bar. One dialog field is shared by
 * the progress and loading dialogs, and touches outside a focused EditText close the soft
 * keyboard.
 */
package com.dravitra.larkapp.refactor;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.base.ui.base.MvpPresenter;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.widget.LoadingDialogFragment;
import com.dravitra.larkapp.refactor.widget.MultiLanguageUtil;
import com.dravitra.larkapp.refactor.widget.ProgressDialogFragment;

import me.jessyan.autosize.AutoSizeCompat;

import qiu.niorgai.StatusBarCompat;

public abstract class BaseActivity<P extends MvpPresenter> extends com.peltebex.base.ui.base.BaseActivity<P> {

    /**
     * Holds whichever progress or loading dialog is showing; each show method dismisses the
     * current one first, so only one is tracked, and either dismiss method closes it and resets
     * this to null.
     */
    public DialogFragment mProgressDialogFragment;

    /**
     * Recomputes the AutoSize density on every call so resources read anywhere in the activity get
     * the same scaled metrics.
     */
    @Override
    public Resources getResources() {
        // 兼容页面缩放为统一样式
        AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()));
        return super.getResources();
    }

    @Override
    protected void initDefault() {

    }

    @Override
    protected void refreshUI() {

        // Each title-bar view is null-checked, so layouts without it skip the listener; the hooks
        // below can be overridden per screen.
        View backIcon = findViewById(R.id.iv_left);
        if (backIcon != null) {
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appBarLeftIvClicked();
                }
            });
        }

        View backTv = findViewById(R.id.tv_left);
        if (backTv != null) {
            backTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appBarLeftTvClicked();
                }
            });
        }

        View ivRight = findViewById(R.id.iv_right);
        if (ivRight != null) {
            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appBarRightIvClicked();
                }
            });
        }

        // The flag passed is true only on API 23 and newer; the light status bar call then
        // switches the status bar icons to the dark style.
        StatusBarCompat.translucentStatusBar(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        StatusBarCompat.changeToLightStatusBar(BaseActivity.this);

    }

    protected void appBarRightIvClicked() {
    }

    protected void appBarLeftIvClicked() {
        onBackPressed();
    }

    protected void appBarLeftTvClicked() {
        onBackPressed();
    }

    /**
     * The instanceof check also covers a missing view, so nothing happens on layouts without a
     * TextView title; otherwise the title is made visible before its text is set.
     */
    public final void appBarCenterText(String text) {
        View tvTitle = findViewById(R.id.tv_title);
        if (tvTitle instanceof TextView) {
            tvTitle.setVisibility(View.VISIBLE);
            ((TextView) tvTitle).setText(text);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the saved language first; the lines after apply the
        // same locale to the application Resources from Utils, so text loaded through the app
        // context matches this activity.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));

        //重点部分，更新utils的上下文
        Resources resources = Utils.getApp().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(MultiLanguageUtil.getInstance().getLanguageLocale());
        resources.updateConfiguration(config, dm);
    }

    /**
     * Any tracked dialog is dismissed first so the new one replaces it instead of stacking.
     */
    public void showProgressDialog(String title, String message) {
        dismissProgressDialog();

        mProgressDialogFragment = ProgressDialogFragment.newInstance(title, message);
        mProgressDialogFragment.show(getSupportFragmentManager(), "progressDialog");
    }

    public void dismissProgressDialog() {
        if (mProgressDialogFragment != null) {
            mProgressDialogFragment.dismissAllowingStateLoss();
            mProgressDialogFragment = null;
        }
    }

    @Override
    public void showError(String s) {
        super.showError(s);
        showToast(s);
    }

    @Override
    public void showToast(int res) {
        ToastUtils.showToast(this, res);
    }

    @Override
    public void showToast(String res) {
        ToastUtils.showToast(this, res);
    }

    /**
     * Loading dialogs reuse the progress dialog field, so starting one closes any progress dialog;
     * the overloads differ only in the cancelable flag.
     */
    @Override
    public void showLoading(String message) {
        dismissProgressDialog();
        mProgressDialogFragment = LoadingDialogFragment.newInstance(message);
        mProgressDialogFragment.show(getSupportFragmentManager(), "loadingDialog");
    }

    @Override
    public void showLoading(String s, boolean cancelable) {
        dismissProgressDialog();
        mProgressDialogFragment = LoadingDialogFragment.newInstance(s, cancelable);
        mProgressDialogFragment.show(getSupportFragmentManager(), "loadingDialog");
    }

    @Override
    public void dismissLoading() {
        if (mProgressDialogFragment != null) {
            Log.d(TAG, "dismissLoading: ");
            mProgressDialogFragment.dismissAllowingStateLoss();
            mProgressDialogFragment = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {

                // Visibility is read before hiding because hiding changes it. If the keyboard was
                // open the touch is consumed, so that tap only closes the keyboard and never
                // reaches the view under it.
                boolean isOpen = KeyboardUtils.isSoftInputVisible(this);

                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                if (isOpen)
                    return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when the focused view is an EditText and the touch lies outside its window
     * bounds, edges counting as outside. Example: left 100, top 200, width 300, height 50 gives
     * right 400 and bottom 250, so a touch at (150, 220) returns false and one at (150, 250)
     * returns true. A null or non-EditText view returns false.
     */
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // 保留点击EditText的事件
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }
}
