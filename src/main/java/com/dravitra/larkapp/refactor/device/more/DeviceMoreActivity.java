/*
 * Shows the per-device "more" menu: it reads the device serial from the launching intent, looks up
 * the SDK device and its product id, and hides the menu rows that the device type or ownership
 * rule out. Row clicks either open another screen with the serial (plus pid or current name) as
 * extras, or ask for confirmation and hand deletion or factory reset to DeviceMorePresenter. The
 * presenter reports back through the IDeviceMoreView callbacks, and a success closes this screen
 * with RESULT_OK and posts a device event. A rename comes back through onActivityResult, which
 * updates the shown name.
 */
package com.dravitra.larkapp.refactor.device.more;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceGateway;
import com.aylanetworks.aylasdk.AylaDeviceNode;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.peltebex.larkcore.user.LarkAuthProvider;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Constants;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.device.DeviceShareActivity;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.H5PageActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.device.DeviceRelevantActivity;
import com.dravitra.larkapp.refactor.group.device_group.CreateGroupChooseDeviceActivity;
import com.dravitra.larkapp.widget.CommonDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description 设备更多操作界面
 */
public class DeviceMoreActivity extends DeviceRelevantActivity<DeviceMorePresenter> implements IDeviceMoreView {

    @BindView(R.id.rl_shared)
    View shareDeviceView;
    @BindView(R.id.rl_reset)
    View resetDeviceView;
    @BindView(R.id.tv_rename)
    TextView tvRename;
    @BindView(R.id.rl_device_info)
    View dsnView;
    @BindView(R.id.rl_create_group)
    RelativeLayout rlCreateGroup;
    /**
     * Null when LarkDeviceManager has no device for the serial; initDefault and resetDevice check
     * for null before using it.
     */
    AylaDevice aylaDevice;
    /**
     * Starts empty and stays empty if no entry of MainActivity.getAllDevices matches the serial;
     * it is then sent empty to the info, group and feedback screens.
     */
    String pid = "";
    private String deviceName;
    private String dsn;

    @Override
    protected void initDefault() {
        // The serial comes only from the "dsn" extra; a missing extra leaves it null.
        dsn = getIntent().getStringExtra("dsn");
        aylaDevice = LarkDeviceManager.getDevice(dsn);
        if (aylaDevice != null) {
            // A device not owned by the current account is treated as shared, so it loses the
            // share and reset rows.
            handleFromShared(!aylaDevice.amOwner());
        } else showToast("dsn无效");
        // 获取pid
        for (LarkDevice device : MainActivity.getAllDevices()) {
            if (device.getDsn().equals(dsn)) {
                pid = device.getPid();
                break;
            }
        }
        if (aylaDevice != null) {
            // The product name is both the label shown here and the starting text passed to the
            // rename screen.
            deviceName = aylaDevice.getProductName();
            tvRename.setText(deviceName);
        }

        // 单控非智能单品 和 网关 无此功能
        if (aylaDevice != null && (aylaDevice instanceof AylaDeviceNode || aylaDevice instanceof AylaDeviceGateway)) {
            // Node and gateway devices never offer group creation. Gateways also hide sharing, and
            // because this runs after handleFromShared it overrides a VISIBLE set there.
            rlCreateGroup.setVisibility(View.GONE);
            if (aylaDevice instanceof AylaDeviceGateway){
                shareDeviceView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
    }

    /**
     * 获取更多layout
     *
     * @return 返回layout
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @OnClick(R.id.rl_rename)
    void renameDevice() {
        Intent intent = new Intent(this, DeviceRenameActivity.class);
        intent.putExtra("dsn", dsn);
        intent.putExtra("name", deviceName);
        // The result comes back in onActivityResult, which reads the new name from the "name"
        // extra.
        startActivityForResult(intent, DEVICE_RENAME);
    }

    @OnClick(R.id.rl_shared)
    void shareDevice() {
        Intent intent = new Intent(this, DeviceShareActivity.class);
        intent.putExtra("dsn", dsn);
        ActivityUtils.startActivity(intent);
    }

    @OnClick(R.id.rl_delete)
    void removeDevice() {
        // Removal starts only from the dialog callback, so nothing is sent until the user answers
        // the confirmation.
        new CommonDialog<>(CommonDialog.DIALOG_DISMISS_GROUP_TIPS, getString(R.string.delete_device_title), getString(R.string.delete_device_message), new CommonDialog.DialogCallBack() {
            @Override
            public void callback(int buttonIndex) {
                mPresenter.removeDevice(dsn);
            }
        }).show(getSupportFragmentManager(), "deleteDevice");
    }

    @OnClick(R.id.rl_reset)
    void resetDevice() {
        // Reset is offered only while the SDK reports the device Online; a null device or any
        // other status shows the not-allowed tip instead.
        if (aylaDevice != null && AylaDevice.ConnectionStatus.Online.equals(aylaDevice.getConnectionStatus())) {
            new CommonDialog<>(CommonDialog.DIALOG_DISMISS_GROUP_TIPS, getString(R.string.factory_reset_title), getString(R.string.factory_reset_message), new CommonDialog.DialogCallBack() {
                @Override
                public void callback(int buttonIndex) {
                    mPresenter.resetDevice(dsn);
                }
            }).show(getSupportFragmentManager(), "resetDevice");
        } else
            showError(getString(R.string.factory_reset_not_allowed_tip));
    }

    @OnClick(R.id.rl_device_info)
    void deviceInfo() {
        Intent intent = new Intent(this, DeviceInfoActivity.class);
        intent.putExtra("dsn", dsn);
        intent.putExtra("pid", pid);
        startActivity(intent);
    }

    @OnClick(R.id.rl_create_group)
    void createGroup() {
        // Hands the group picker the product id and this device's serial.
        CreateGroupChooseDeviceActivity.start(this, pid, null, dsn, false);
    }

    @OnClick(R.id.rl_feedback_reply)
    void feedbackReply() {
        // 意见反馈
        StringBuilder url = new StringBuilder();

        // A location of 1 or 11 selects the CN feedback page; every other value, including 0,
        // selects the US one.
        int serviceLocation = LarkConfigManager.currentOemConfigBean.getServiceLocation();
        if (serviceLocation != 1 && serviceLocation != 11) {
            url.append(Constants.sFEEDBACK_REPLY_BOX_PAGE_URL_US);
        } else {
            url.append(Constants.sFEEDBACK_REPLY_BOX_PAGE_URL_CN);
        }
        // Token, pid and serial are URL-encoded. lang is zh_CN when the app is in Chinese and en
        // otherwise, and current is fixed at 1.
        url.append("?token=").append(EncodeUtils.urlEncode(LarkAuthProvider.getsAccessToken()))
                .append("&lang=").append(Controller.currentIsChinese()?"zh_CN":"en")
                .append("&pid=").append(EncodeUtils.urlEncode(pid))
                .append("&dsn=").append(EncodeUtils.urlEncode(dsn))
                .append("&current=").append("1");
        Intent intent = new Intent(this, H5PageActivity.class);
        intent.putExtra("pagePath", url.toString());
        startActivity(intent);
    }



    /**
     * Called directly from initDefault and by the presenter's checkDeviceFromShared; true hides
     * both rows and false shows them.
     */
    @Override
    public void handleFromShared(boolean fromShared) {
        // hide share and reset buttons for shared devices
        shareDeviceView.setVisibility(fromShared ? View.GONE : View.VISIBLE);
        resetDeviceView.setVisibility(fromShared ? View.GONE : View.VISIBLE);
    }

    /**
     * Request code used only to launch the rename screen.
     */
    private static final int DEVICE_RENAME = 24;


    @Override
    public void removeSuccess() {
        // Setting RESULT_OK before finish tells the caller the device is gone; the deviceError
        // event then notifies other subscribers, keyed by serial.
        setResult(RESULT_OK);
        finish();
        EventBus.getDefault().post(new Events.deviceError(dsn));
    }

    @Override
    public void renameSuccess() {
        showToast(getString(R.string.rename_success));
    }

    @Override
    public void deleteDeviceFailed() {
        showToast(getString(R.string.remove_device_error_tips));
    }

    @Override
    public void factorySuccess() {
        // Handled the same way as removal, because the presenter's reset chain ends by removing
        // the device.
        setResult(RESULT_OK);
        finish();
        EventBus.getDefault().post(new Events.deviceError(dsn));
    }

    @Override
    public void factoryFailed() {
        showToast(getString(R.string.factory_reset_failed));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is treated as a rename, since the rename screen is the only one started
        // for a result here; an empty name keeps the old label.
        if (resultCode == RESULT_OK) {
            deviceName = data.getStringExtra("name");
            if (!TextUtils.isEmpty(deviceName)) {
                tvRename.setText(deviceName);
            }
        }
    }
}
