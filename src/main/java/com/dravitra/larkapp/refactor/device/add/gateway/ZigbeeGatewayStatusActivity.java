/*
 * Shows one Zigbee gateway, found by the dsn intent extra, together with its online state and the
 * nodes bound to it. initDefault reads the extras, looks the gateway up in LarkDeviceManager and
 * sets up the list adapter. refreshUI then redraws the gateway state, the bound-device count, and
 * either the list or the empty-list text. The presenter fetches node icons and removes nodes,
 * answering through setDeviceWithIcon, removeSuccess or deleteDeviceFailed. Refreshes come from an
 * EventBus string task id, from device-change events and from a successful removal.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceGateway;
import com.aylanetworks.aylasdk.AylaDeviceNode;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.ZigbeeDevicesAddedAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.presenter.ZigbeeGatewayStatusPresenter;
import com.dravitra.larkapp.refactor.device.add.gateway.view.ZigbeeGatewayStatusView;
import com.dravitra.larkapp.refactor.device.more.DeviceMoreActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * "zigbee网关状态"页面
 * 功能：检查zigbee网关以与已绑定的所有node(device)
 * 由于网关内涉及多个node，因此采用listView展示。
 */
public class ZigbeeGatewayStatusActivity extends BaseActivity<ZigbeeGatewayStatusPresenter> implements
        ZigbeeGatewayStatusView {
    //zigbee网关在线状态：1在线，0离线
    int status;
    /**
     * This is looked up once in initDefault, and every later call reads the node list and
     * connection state from this object. It is dereferenced without a check in initView, refreshUI
     * and getNodeList.
     */
    AylaDeviceGateway aylaDeviceGateway;
    String dsn;
    ZigbeeDevicesAddedAdapter devicesAddedAdapter;

    @BindView(R.id.iv_zigbee_device)
    ImageView ivZigbeeDevice;

    @BindView(R.id.tv_gateway_register_status)
    TextView tvGatewayRegisterStatus;

    @BindView(R.id.tv_gateway_status)
    TextView tvGatewayStatus;

    @BindView(R.id.list_devices)
    ListView listDevices;

    @BindView(R.id.tv_device_count)
    TextView tvDeviceCount;

    @BindView(R.id.iv_add_device)
    ImageView ivAddDevice;

    @BindView(R.id.tv_no_data)
    TextView tvNoData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so both subscriber methods below receive events for
        // the whole life of the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void requestedLoadData(String taskId) {
        // Every String posted on the default bus arrives here. Only this task id triggers a
        // refresh, and all other strings are ignored.
        if ("REQUESTED_ZIGBEE_LIST_LOAD".equals(taskId)) {
            refreshUI();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the screen opened from the right app-bar icon returns RESULT_OK, this screen closes
        // too. The request code is not compared, so any OK result has the same
        // effect.
        if (resultCode == RESULT_OK ) {
            finish();
        }
    }

    @Override
    protected void appBarLeftIvClicked() {
        super.appBarLeftIvClicked();
    }

    @Override
    protected void appBarRightIvClicked() {
        super.appBarRightIvClicked();
        Intent intent = new Intent(ZigbeeGatewayStatusActivity.this, DeviceMoreActivity.class);
        intent.putExtra("dsn", dsn);
        startActivityForResult(intent, ZBGW_STATUS_FINISH);
    }

    public final static int ZBGW_STATUS_FINISH = 11;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zigbee_gateway_status;
    }

    @Override
    protected void initDefault() {
        // The status defaults to 0 (offline) when the extra is absent. setZigbeeGatewayStatus
        // overwrites it on each refresh from the gateway's live connection state.
        status = getIntent().getIntExtra("zigbeestatus", 0);
        dsn = getIntent().getStringExtra("dsn");
        aylaDeviceGateway = (AylaDeviceGateway) LarkDeviceManager.getDevice(dsn);
        initView();
    }

    private void initView(){
        TextView tvTitle = findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(aylaDeviceGateway.getProductName())) {
            tvTitle.setText(aylaDeviceGateway.getProductName());
        }
        devicesAddedAdapter = new ZigbeeDevicesAddedAdapter(this, new ZigbeeDevicesAddedAdapter.UnSelectCallback() {
            @Override
            public void onUnSelected(int position) {
                // The position is checked against a freshly built node list, so a row that no
                // longer exists, or a node without a dsn, sends no removal request.
                if (getNodeList()!= null
                        && getNodeList().size() > position
                        && !TextUtils.isEmpty(getNodeList().get(position).getDsn()) ) {
                    //去解绑
                    mPresenter.removeDevice(getNodeList().get(position).getDsn());
                }
            }
        });
        listDevices.setAdapter(devicesAddedAdapter);

    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        setZigbeeGatewayStatus();
        //2.zigbee节点内设备列表展现
        if (getNodeList() != null && getNodeList().size() != 0) {
            //列表展示
            tvNoData.setVisibility(View.GONE);
            listDevices.setVisibility(View.VISIBLE);
            // The adapter's rows are set only in setDeviceWithIcon, so the list fills once the
            // presenter delivers the node list there.
            mPresenter.getDeviceIconUrl(getNodeList());
        } else {
            // A null or empty node list hides the list and shows the no-data text instead.
            listDevices.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setZigbeeGatewayStatus() {
        // The state is read live from the gateway rather than taken from the intent extra. Any
        // state other than Online counts as offline, which also disables the add-device button.
        status = (aylaDeviceGateway.getConnectionStatus() == AylaDevice.ConnectionStatus.Online) ? 1 : 0;
        if (status == 1) {
            ivZigbeeDevice.setImageResource(R.drawable.ic_zigbee_device);
            ivAddDevice.setImageResource(R.drawable.ic_add_zigbee_device_clickable);
            ivAddDevice.setEnabled(true);
            tvGatewayStatus.setText(getString(R.string.gateway_online));
        } else {
            ivZigbeeDevice.setImageResource(R.drawable.ic_zigbee_device_offline);
            ivAddDevice.setImageResource(R.drawable.ic_add_zigbee_device_unclickable);
            ivAddDevice.setEnabled(false);
            tvGatewayStatus.setText(getString(R.string.gateway_offline));
        }
    }

    @Override
    public void setDeviceWithIcon(List<LarkDevice> list) {
        devicesAddedAdapter.setList(list);
    }

    @OnClick(R.id.iv_add_device)
    void addDevice() {
        //此处类型为添加设备到网关
        Intent intent = new Intent(this, DeviceCategoryListActivity.class);
        intent.putExtra("type",4);
        // The gateway dsn is passed along with the type so the next screen knows which gateway the
        // new device belongs under.
        intent.putExtra("dsn",dsn);
        startActivity(intent);
    }

    //获取所有的节点device列表
    private List<LarkDevice> getNodeList(){
        //zigbee device list
        List<LarkDevice> nodeList = null;
        // Returns null, not an empty list, when the gateway has no node list, so callers check for
        // null. Each call builds new LarkDevice wrappers.
        if (aylaDeviceGateway.getNodes() != null) {
            nodeList = new ArrayList<>();
            for (AylaDeviceNode node: aylaDeviceGateway.getNodes()) {
                nodeList.add(new LarkDevice(node));
            }
        }
        // Every call updates the count label as a side effect. For example, three nodes give the
        // bound-devices label followed by （3）, and a null list counts as 0.
        tvDeviceCount.setText(getString(R.string.bound_devices_count) + "（" + (nodeList != null ? nodeList.size() : 0) + "）");
        return nodeList;
    }

    @Override
    public void deleteDeviceFailed() {
        showToast(getString(R.string.deleted_failed));
    }

    @Override
    public void removeSuccess() {
        //解绑成功，刷新列表
        refreshUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChanged(Events.deviceChanged events){
        // A full list update always refreshes. A single-device change refreshes only when the
        // device is a gateway or a node (any one, not only this gateway's), and a null device is
        // ignored.
        if (!events.deviceListUpdate){
            if (events.device == null) {
                return;
            }
            if (events.device instanceof AylaDeviceNode || events.device instanceof AylaDeviceGateway) {
                refreshUI();
            }
        } else {
            refreshUI();
        }
    }
}
