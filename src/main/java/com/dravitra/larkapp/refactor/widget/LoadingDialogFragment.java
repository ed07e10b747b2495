/*
 * Shows a modal loading spinner built with LoadingDailog. The message and cancel flag travel in
 * the argument bundle, so they survive fragment re-creation. onCreateDialog reads them back, and
 * onActivityCreated applies the flag again to the fragment itself.
 */
package com.dravitra.larkapp.refactor.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.tu.loadingdialog.LoadingDailog;

public class LoadingDialogFragment extends DialogFragment {

    boolean cancelable;
    int oneClickBack;

    /**
     * This overload stores no "cancelable" key, so getBoolean falls back to false and the dialog
     * cannot be dismissed by back or by a tap outside.
     */
    public static LoadingDialogFragment newInstance(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);

        LoadingDialogFragment loadingDialog = new LoadingDialogFragment();
        loadingDialog.setArguments(bundle);
        return loadingDialog;
    }
    public static LoadingDialogFragment newInstance(String message, boolean cancelable) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putBoolean("cancelable", cancelable);
        LoadingDialogFragment loadingDialog = new LoadingDialogFragment();
        loadingDialog.setArguments(bundle);
        return loadingDialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This uses the value that onCreateDialog stored. The builder flags only cover the dialog,
        // and this call keeps the DialogFragment's own cancel setting in step with them.
        setCancelable(cancelable);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() must be non-null, so instances should come from newInstance; a null or
        // empty message hides the text line.
        String msg = getArguments().getString("message");
        cancelable = getArguments().getBoolean("cancelable");
        oneClickBack = getArguments().getInt("oneClickBack");
        return new LoadingDailog.Builder(getContext())
                .setShowMessage(!TextUtils.isEmpty(msg))
                .setMessage(msg)
                .setCancelable(cancelable)
                .setCancelOutside(cancelable)
                .create();
    }
}
