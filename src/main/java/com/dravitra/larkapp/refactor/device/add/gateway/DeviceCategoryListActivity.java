/*
 * Lists product categories and leads the user from a chosen category to a gateway, then to the
 * Zigbee sub-device setup screen. initDefault asks the presenter for categories and, when type is
 * 4, filters them with "4" and hides the scan and input icons. showList builds the RecyclerView
 * adapter, whose callback asks the presenter for gateways. showGatewayList then picks a gateway
 * and launches AddZigbeeGatewayDeviceActivity. Scanning or typing a DSN leads to
 * RegisterGatewayActivity instead. onActivityResult closes this screen when a tracked child flow
 * returns RESULT_OK.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larkcore.api.ProductTypesBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.device.ScanShareActivity;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.DeviceCategoryListAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.presenter.DeviceCategoryListPresenter;
import com.dravitra.larkapp.refactor.device.add.gateway.view.DeviceCategoryListView;
import com.dravitra.larkapp.widget.CommonDialog;

import java.util.List;

public class DeviceCategoryListActivity extends BaseActivity<DeviceCategoryListPresenter> implements DeviceCategoryListView {

    @BindView(R.id.rv_device_categorylist)
    RecyclerView rvDeviceCategoryList;
    /**
     * Request code for the scanner; onActivityResult tells it apart from the codes below.
     */
    public static int request_code_scan_dsn = 0x00000101;
    /**
     * WIFIADDDEVICE is only matched in onActivityResult here, while the next two are used for the
     * activities this class starts; FROM_ADD_DEVICE is passed to the scanner as its fromWhich
     * extra.
     */
    public static final int WIFIADDDEVICE = 12;
    public static final int REGISTERGATEWAY = 13;
    public static final int ADDZIGBEE_GATEWAY_DEVICE = 14;
    public static final int FROM_ADD_DEVICE = 17;
    @BindView(R.id.iv_scan_dsn_code)
    ImageView ivScanDsnCode;
    @BindView(R.id.iv_input_dsn_code)
    ImageView ivInputDsnCode;
    /**
     * When type is 4 and dsn is non-empty, gateway selection in showGatewayList is restricted to
     * the gateway with that dsn.
     */
    int type;
    String dsn;

    @SuppressLint({"NewApi", "CheckResult"})
    @Override
    protected void initDefault() {
        type = getIntent().getIntExtra("type", 0);
        dsn = getIntent().getStringExtra("dsn");

        if (type == 4) {
            mPresenter.getProductCategoryList("4");
            ivInputDsnCode.setVisibility(View.INVISIBLE);
            ivScanDsnCode.setVisibility(View.INVISIBLE);
        } else {
            mPresenter.getProductCategoryList(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_categorylist;
    }

    private DeviceCategoryListAdapter deviceCategoryListAdapter;

    /**
     * 展现数据
     */
    @Override
    public void showList(List<ProductTypesBean> productTypeList) {
        // A null or empty list opens a no-data dialog instead. In that dialog, index 0 closes the
        // screen and any other index retries with the same filter that initDefault chose.
        if (productTypeList != null && productTypeList.size() > 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            rvDeviceCategoryList.setLayoutManager(linearLayoutManager);
            // Tapping through the adapter triggers getGatewayList, whose answer arrives in
            // showGatewayList.
            deviceCategoryListAdapter = new DeviceCategoryListAdapter(this, productTypeList, () -> {
                mPresenter.getGatewayList();
            });
            rvDeviceCategoryList.setAdapter(deviceCategoryListAdapter);
        } else {
            new CommonDialog<>(CommonDialog.DIALOG_NO_DATA_TIPS, new CommonDialog.DialogCallBack() {
                @Override
                public void callback(int index) {
                    if (index == 0) {
                        finish();
                    } else {
                        mPresenter.getProductCategoryList(type == 4?"4":null);
                    }
                }
            }).show(getSupportFragmentManager(), "dialognodatatips");
        }

    }

    /**
     * 根据网关列表选择网关，进入添加子设备页面
     */
    @Override
    public void showGatewayList(List<LarkDevice> gatewayList) {
        // Example: type 4 with dsn D and a single gateway whose dsn is not D only shows a toast.
        // With type 4 and no dsn, the single gateway is opened directly.
        if (gatewayList != null && gatewayList.size() > 0) {
            if (gatewayList.size() == 1) {
                if (type == 4 && (!TextUtils.isEmpty(dsn) && !gatewayList.get(0).getDsn().equals(dsn))) {
                    ToastUtils.showToast(this, getString(R.string.No_gateway_available));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, AddZigbeeGatewayDeviceActivity.class);
                    // This launch passes no fromWhich, so the setup screen returns RESULT_OK when
                    // done, and onActivityResult then closes this screen.
                    intent.putExtra("dsn", gatewayList.get(0).getDsn());
                    startActivityForResult(intent, ADDZIGBEE_GATEWAY_DEVICE);
                }
            } else {
                // With several gateways and a fixed dsn, the first gateway whose dsn matches is
                // opened with fromWhich set to type. If none matches, nothing happens and no toast
                // is shown.
                if (type == 4 && !TextUtils.isEmpty(dsn)) {
                    for (LarkDevice gateway : gatewayList) {
                        if (gateway.getDsn().equals(dsn)) {
                            Intent intent = new Intent();
                            intent.setClass(this, AddZigbeeGatewayDeviceActivity.class);
                            intent.putExtra("dsn", gateway.getDsn());
                            intent.putExtra("fromWhich", type);
                            startActivityForResult(intent, ADDZIGBEE_GATEWAY_DEVICE);
                            break;
                        }
                    }
                } else {
                    // Otherwise the user picks from a dialog, and the callback's index is used
                    // directly as a position in gatewayList.
                    new CommonDialog<>(CommonDialog.DIALOG_ZIGBEE_GATERWAY_LIST, gatewayList,new CommonDialog.DialogCallBack() {
                        @Override
                        public void callback(int index) {
                            Intent intent = new Intent();
                            intent.setClass(DeviceCategoryListActivity.this, AddZigbeeGatewayDeviceActivity.class);
                            intent.putExtra("dsn", gatewayList.get(index).getDsn());
                            startActivityForResult(intent, ADDZIGBEE_GATEWAY_DEVICE);
                        }
                    }).show(getSupportFragmentManager(), "dialogzigbeelisgt");
                }

            }
        } else {
            ToastUtils.showToast(this, getString(R.string.No_gateway_available));
        }
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    @OnClick(R.id.iv_scan_dsn_code)
    void scanDsnCode() {
        // The scanned dsn comes back through onActivityResult under request_code_scan_dsn.
        Intent intent = new Intent(this, ScanShareActivity.class);
        intent.putExtra("fromWhich", FROM_ADD_DEVICE);
        startActivityForResult(intent, request_code_scan_dsn);
    }

    @OnClick(R.id.iv_input_dsn_code)
    void inputDsnCode() {
        // Started without a request code, so finishing registration here does not close this
        // screen. fromWhich 1 makes RegisterGatewayActivity ask for the DSN in a dialog.
        Intent intent = new Intent(this, RegisterGatewayActivity.class);
        intent.putExtra("fromWhich", 1);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == request_code_scan_dsn) {
                // A scan returning an empty or missing dsn shows an invalid-code toast. Otherwise
                // the dsn is passed on to registration, whose own result then closes this screen.
                if (TextUtils.isEmpty(data.getStringExtra("dsn"))) {
                    ToastUtils.showToast(this, getString(R.string.invalid_qrcode));
                } else {
                    Intent intent = new Intent(this, RegisterGatewayActivity.class);
                    intent.putExtra("dsn", data.getStringExtra("dsn"));
                    startActivityForResult(intent, REGISTERGATEWAY);
                }
            } else if (requestCode == WIFIADDDEVICE || requestCode == REGISTERGATEWAY || requestCode == ADDZIGBEE_GATEWAY_DEVICE) {
                finish();
            }
        }

    }
}
