/*
 * Builds a non-cancelable dialog with one or two buttons, from a fixed layout, through a fluent
 * Builder. The value setters only store strings, colors and a click listener, so they must be
 * called before create(). create() then constructs the CustomDialog, looks up its views, applies
 * the stored values and hooks up clicks; setOnDismissListener and isShowCloseBtn act only on a
 * dialog create() has already built. Button clicks go through Builder.onClick, and the dialog's
 * own dismiss() override then notifies an optional DialogDismissListener.
 */
package com.dravitra.larkapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dravitra.larkapp.R;

public class CustomDialog extends Dialog {


    /**
     * Extra listener run after each dismiss(), kept apart from the platform's OnDismissListener.
     */
    private DialogDismissListener dismissListener;

    /**
     * Called from the overridden dismiss(), so it fires after button clicks, after the close icon,
     * or after any direct dismiss() call.
     */
    public interface DialogDismissListener {
        void dismiss();
    }

    /**
     * leftClick and rightClick are called only from the two buttons; the close icon never reaches
     * this listener.
     */
    public interface DialogOnItemClickListener {
        void leftClick();
        void rightClick();
    }

    /**
     * Holds the pending settings and, after create(), the views and the dialog it built; it also
     * serves as the click listener for those views.
     */
    public static class Builder implements View.OnClickListener {
        private Context context;
        private CustomDialog dialog;

        private DialogOnItemClickListener mItemClickListener;
        private String leftbtnStr, rightbtnStr, titleStr, bodysStr;
        private TextView title, bodys;
        private Button leftbtn, rightbtn;
        /**
         * 0 keeps the layout's text color; any other value is looked up as a color resource id.
         */
        private int leftbtnColorId = 0;
        private int rightbtnColorId = 0;
        /**
         * When true, only the left button shows and the separator line is hidden.
         */
        private boolean isSingle = false;
        private View lineView;
        private ImageView ivCloseDialog;
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setRightbtnStr(String rightbtnStr) {
            this.rightbtnStr = rightbtnStr;
            return this;
        }

        public Builder setTitleStr(String titleStr) {
            this.titleStr = titleStr;
            return this;
        }

        public Builder setBodysStr(String bodysStr) {
            this.bodysStr = bodysStr;
            return this;
        }

        public Builder setLeftbtnStr(String leftbtnStr) {
            this.leftbtnStr = leftbtnStr;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder isSingle(boolean _isSingle) {
            this.isSingle = _isSingle;
            return this;
        }

        public Builder setLeftBtnColor(Integer _leftbtnColorId) {
            this.leftbtnColorId = _leftbtnColorId;
            return this;
        }

        public Builder setrRightBtnColor(Integer _rightbtnColorId) {
            this.rightbtnColorId = _rightbtnColorId;
            return this;
        }

        public Builder setOnClickListener(DialogOnItemClickListener _mItemClickListener) {
            this.mItemClickListener = _mItemClickListener;
            return this;
        }

        /**
         * Only reaches a dialog that create() has already built; if called before create(), the
         * listener is dropped.
         */
        public Builder setOnDismissListener(DialogDismissListener dismissListener){
            if(dialog != null){
                dialog.setOnDismissListener(dismissListener);
            }
            return this;
        }

        /**
         * Order matters: the views are looked up from the inflated layout before initView and
         * initListener use them. setCancelable(false) means a back press or an outside tap never
         * closes the dialog; only a dismiss() call does.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new CustomDialog(context, R.style.AlertDialogStyle);
            View layout = inflater.inflate(R.layout.customer_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            findViewById(layout);
            initView();
            initListener();
            dialog.setContentView(layout);
            dialog.setCancelable(false);
            return dialog;
        }

        private void findViewById(View layout) {
            title = layout.findViewById(R.id.title);
            leftbtn = layout.findViewById(R.id.leftbtn);
            rightbtn = layout.findViewById(R.id.rightbtn);
            bodys = layout.findViewById(R.id.bodys);
            lineView = layout.findViewById(R.id.view_lien);
            ivCloseDialog = layout.findViewById(R.id.iv_close_dialog);
        }

        /**
         * A null or empty title or body hides that view instead of leaving blank space.
         */
        private void initView() {
            if (!TextUtils.isEmpty(titleStr)) {
                title.setVisibility(View.VISIBLE);
                title.setText(titleStr);
            } else {
                title.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bodysStr)) {
                bodys.setVisibility(View.VISIBLE);
                bodys.setText(bodysStr);
            } else {
                bodys.setVisibility(View.GONE);
            }
            if (leftbtnColorId != 0) {
                leftbtn.setTextColor(ContextCompat.getColor(context, leftbtnColorId));
            }
            if (rightbtnColorId != 0) {
                rightbtn.setTextColor(ContextCompat.getColor(context, rightbtnColorId));
            }
            // Single mode fills the only button from leftbtnStr and falls back to rightbtnStr. For
            // example, isSingle(true) with only setRightbtnStr("OK") shows one left button
            // labelled OK, and tapping it calls leftClick.
            if (this.isSingle) {
                lineView.setVisibility(View.GONE);
                leftbtn.setVisibility(View.VISIBLE);
                rightbtn.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(leftbtnStr)) {
                    leftbtn.setText(leftbtnStr);
                } else if (!TextUtils.isEmpty(rightbtnStr)) {
                    leftbtn.setText(rightbtnStr);
                }
            } else {
                // In two-button mode each button shows only when its label is non-empty, so a
                // missing label leaves one button or none.
                lineView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(leftbtnStr)) {
                    leftbtn.setVisibility(View.VISIBLE);
                    leftbtn.setText(leftbtnStr);
                } else {
                    leftbtn.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(rightbtnStr)) {
                    rightbtn.setVisibility(View.VISIBLE);
                    rightbtn.setText(rightbtnStr);
                } else {
                    rightbtn.setVisibility(View.GONE);
                }
            }
        }

        private void initListener() {
            leftbtn.setOnClickListener(this);
            rightbtn.setOnClickListener(this);
            ivCloseDialog.setOnClickListener(this);
        }

        /**
         * The buttons call the listener before dismissing, and do nothing at all when no listener
         * was set; the close icon dismisses in every case.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.leftbtn) {
                if (mItemClickListener != null) {
                    mItemClickListener.leftClick();
                    dialog.dismiss();
                }
            } else if(v.getId() == R.id.rightbtn){
                if (mItemClickListener != null) {
                    mItemClickListener.rightClick();
                    dialog.dismiss();
                }
            }else if(v.getId() == R.id.iv_close_dialog){
                dialog.dismiss();
            }
        }

        /**
         * Needs create() first, since ivCloseDialog is looked up there and is null until then.
         */
        public void isShowCloseBtn(boolean show){
            if(show)
                ivCloseDialog.setVisibility(View.VISIBLE);
            else
                ivCloseDialog.setVisibility(View.GONE);
        }
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CustomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    public void setOnDismissListener(DialogDismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    /**
     * super.dismiss() runs first and the custom listener second, so the listener is notified after
     * the dialog has begun closing.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(dismissListener != null){
            dismissListener.dismiss();
        }
    }
}
