/*
 * A non-cancelable dialog that asks for the password of the network whose SSID is given through
 * setTitle. It prefills the field from a SharedPreferences file keyed by SSID. Pressing next with
 * an empty field first swaps the edit panel for a confirmation panel; pressing next again goes
 * ahead with the empty password. Every other click resets to the edit panel, records the typed
 * text, and forwards the clicked view to the outer listener; only next also saves the SSID and
 * password pair. setTitle and setOnViewClickListener are read when the view is built or clicked,
 * so they belong before show.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;

public class EnterWifiPasswordDialog extends DialogFragment implements View.OnClickListener {

    private static final String LOG_TAG = "ResetPasswordDialog";
    private TextView tv_next;
    private TextView mTvTitle;
    private String title;
    private String wifi_password;
    private EditText et_wifi;
    private View.OnClickListener listener;
    private View ensureLL;
    private View editLL;
    /**
     * True while the confirmation panel is showing; it lets a second empty next go through.
     */
    private boolean ensureStep;
    private String TAG = "EnterWifiPasswordDialog";
    /**
     * Name of the preferences file: each key is an SSID and each value the password last confirmed
     * for it.
     */
    private static final String SAVA_WIFI = "sava_wifi";

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_enter_wifi_password, container);
        setCancelable(false);
        mTvTitle = rootView.findViewById(R.id.tv_title);
        // Without an SSID, the title shows the generic prompt string instead.
        mTvTitle.setText(TextUtils.isEmpty(title) ? getString(R.string.choose_ap_body) : title);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        tv_next = rootView.findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
        rootView.findViewById(R.id.tv_change_network).setOnClickListener(this);
        et_wifi = rootView.findViewById(R.id.et_wifi);
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SAVA_WIFI, Context.MODE_PRIVATE);
        // Prefills the password last saved for this SSID, or an empty string if none was saved.
        et_wifi.setText(sharedPreferences.getString(title, ""));
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editLL = view.findViewById(R.id.ll_edit);
        ensureLL = view.findViewById(R.id.ll_tips);
        // Applies the current step to the panels that were just looked up.
        adjustShow();
    }

    /**
     * Keeps exactly one of the two panels visible, chosen by ensureStep.
     */
    private void adjustShow() {
        if (ensureStep) {
            editLL.setVisibility(View.GONE);
            ensureLL.setVisibility(View.VISIBLE);
        } else {
            editLL.setVisibility(View.VISIBLE);
            ensureLL.setVisibility(View.GONE);
        }
    }

    private void saveWifi(String ssid, String password) {
        SharedPreferences config = getContext().getSharedPreferences(SAVA_WIFI, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putString(ssid, password);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnViewClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The field is read even while it is hidden behind the confirmation panel, so the
        // confirming click sees the same empty text.
        String input = et_wifi.getText().toString();

        if (v.getId() == R.id.tv_next) {
            // Next does nothing without an SSID except show the prompt as a toast.
            if (TextUtils.isEmpty(title)) {
                ToastUtils.showToast(getContext(), getString(R.string.choose_ap_body));
                return;
            }

            // 密码为空时先显示确认提示
            if (TextUtils.isEmpty(input) && !ensureStep) {
                ensureStep = true;
                adjustShow();
                return;
            }
        }
        // Reached by cancel, by change-network, and by next once the checks pass. For example, an
        // empty next sets ensureStep and returns; a second empty next arrives here with ensureStep
        // true.
        ensureStep = false;
        adjustShow();
        // Stored before the listener runs, so the listener can read getWifiPassword.
        setWifiPassword(input);
        if (null != listener) {
            listener.onClick(v);
        }
        if (v.getId() == R.id.tv_change_network) {
        } else if (v.getId() == R.id.tv_cancel) {
        } else if (v.getId() == R.id.tv_next) {
            // Only next persists the pair, and only after the listener has been called.
            saveWifi(title, getWifiPassword());
        }
    }

    /**
     * Null until the first click that gets past the next checks.
     */
    public String getWifiPassword() {
        return wifi_password;
    }

    /**
     * The SSID is the same string that setTitle stored and that the title displays.
     */
    public String getSSID() {
        return title;
    }

    private void setWifiPassword(String input) {
        wifi_password = input;
    }
}
