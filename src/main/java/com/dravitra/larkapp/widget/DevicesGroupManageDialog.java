/*
 * A non-cancelable dialog fragment with three actions on a device group: manage, disband and
 * cancel. Each click is forwarded to the listener, and the dialog is dismissed only if a listener
 * exists. The listener arrives through the one-argument constructor, so a dialog recreated by the
 * framework through the empty constructor closes on no button.
 */
package com.dravitra.larkapp.widget;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dravitra.larkapp.R;

public class DevicesGroupManageDialog extends DialogFragment implements View.OnClickListener {

    private TextView tvManageGroup;
    private TextView tvDisbandDevicesGroup;
    /**
     * Null unless passed to the one-argument constructor. It is not stored in arguments and so
     * does not survive fragment recreation.
     */
    private GroupNoDeviceManageListener groupNoDeviceManageListener;
    private String pid;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public DevicesGroupManageDialog() {
    }

    @SuppressLint("ValidFragment")
    public DevicesGroupManageDialog(GroupNoDeviceManageListener listener) {
        groupNoDeviceManageListener = listener;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Must be requested before content is set, which has not happened yet when onCreateView
        // runs.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.dialog_devices_group_manage, container);
        // Disables back press and outside touches, leaving the three buttons as the only way out.
        setCancelable(false);
        tvManageGroup = rootView.findViewById(R.id.tv_manage_devices_group);
        tvDisbandDevicesGroup = rootView.findViewById(R.id.tv_disband_devices_group);
        tvManageGroup.setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_disband_devices_group).setOnClickListener(this);
        // A transparent window background lets the layout's own background shape define the
        // visible dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Each branch calls exactly one listener method and then dismisses,
        // so a dialog gives at most one answer.
        if (v.getId() == R.id.tv_manage_devices_group) {
            if (groupNoDeviceManageListener != null) {
                groupNoDeviceManageListener.manageGroup();
                dismiss();
            }
        } else if (v.getId() == R.id.tv_disband_devices_group) {
            if (groupNoDeviceManageListener != null) {
                groupNoDeviceManageListener.disbandGroup();
                dismiss();
            }
        } else if (v.getId() == R.id.tv_cancel) {
            if (null != groupNoDeviceManageListener) {
                groupNoDeviceManageListener.onCancelCallback();
                dismiss();
            }
        }
    }

    public interface GroupNoDeviceManageListener {
        void onCancelCallback();

        void manageGroup();

        void disbandGroup();
    }
}
