/*
 * A non-cancelable dialog fragment that asks for a device DSN. The sure button passes non-empty
 * input to the callback and then dismisses. Empty input shows a toast and leaves the dialog open.
 * The cancel button reports to the callback and dismisses. Dismissal happens only inside the null
 * checks, so without a callback neither button closes the dialog.
 */
package com.dravitra.larkapp.widget;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;

public class DeviceDSNInputDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only by the one-argument constructor. It is not saved in arguments, so a fragment
     * recreated through the no-argument constructor has none.
     */
    InputDSNCallBack inputDSNCallBack;
    private EditText etInput;
    private String dsn;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public DeviceDSNInputDialog() {
    }

    /**
     * Lint flags fragments with non-default constructors; the annotation silences that check.
     */
    @SuppressLint("ValidFragment")
    public DeviceDSNInputDialog(InputDSNCallBack callback) {
        inputDSNCallBack = callback;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // A window feature must be requested before content is set. onCreateView runs before the
        // dialog's content is installed, so this call comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.dialog_input_device_dsn, container);
        // Back presses and touches outside the dialog do not close it, so only the two buttons
        // can.
        setCancelable(false);
        etInput = rootView.findViewById(R.id.et_input);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_sure).setOnClickListener(this);
        // Removes the default window background, so only the inflated layout's own background
        // shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sure) {
            // The text is taken as typed, without trimming, so whitespace-only input is passed on
            // as a DSN.
            dsn = etInput.getText().toString();
            if (TextUtils.isEmpty(dsn)) {
                ToastUtils.showToast(getContext(), getString(R.string.Caple_Input_Device_Dsn_Tips));
            } else {
                if (null != inputDSNCallBack) {
                    inputDSNCallBack.onEnsureCallback(dsn);
                    dismiss();
                }
            }
        } else if (v.getId() == R.id.tv_cancel) {
            if (null != inputDSNCallBack) {
                inputDSNCallBack.onCancelCallback();
                dismiss();
            }
        }
    }

    public interface InputDSNCallBack {
        void onCancelCallback();

        void onEnsureCallback(String dsn);
    }
}
