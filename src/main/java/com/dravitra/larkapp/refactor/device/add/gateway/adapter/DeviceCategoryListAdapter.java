/*
 * Shows device categories as rows, each with a title and a grid of the category's second-level
 * product types, and sends a tap on a grid cell to the matching add-device flow. onBindViewHolder
 * builds a DeviceListForCategoryAdapter over each row's type list and attaches a click listener
 * that branches on the tapped type's connect type. Wi-Fi types open the Airkiss or AP setup
 * screen, Bluetooth types show a toast, gateway types call back to the host through
 * GatewayListClick, and share-code types start a scan screen for a result.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.peltebex.larkcore.api.ProductTypesBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.device.ScanShareActivity;
import com.dravitra.larkapp.refactor.device.add.airkiss.AirkissDeviceAddActivity;
import com.dravitra.larkapp.refactor.device.add.ap.APDeviceAddActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.DeviceCategoryListActivity;
import com.dravitra.larkapp.widget.MyGridView;

import java.util.List;

public class DeviceCategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<ProductTypesBean> mList;
    private GatewayListClick gatewayListClick;

    /**
     * Lets the host decide what a gateway-type cell does; the adapter only reports the tap and
     * passes no data with it.
     */
    public interface GatewayListClick {
        void onGatewayListClick();
    }
    public DeviceCategoryListAdapter(Context mContext, List<ProductTypesBean> mList, GatewayListClick gatewayListClick) {
        this.mContext = mContext;
        this.mList = mList;
        this.gatewayListClick = gatewayListClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_categorylist, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProductTypesBean productTypesBean = mList.get(position);
        ViewHolder vh = (ViewHolder) holder;
        // A null or empty first-level name shows as an empty title.
        vh.mTvTitle.setText(TextUtils.isEmpty(productTypesBean.getTypeOne()) ? "" : productTypesBean.getTypeOne());

        // A category with no second-level types gets no adapter or click listener, and a recycled
        // holder drops the previous category's grid.
        if (productTypesBean != null && productTypesBean.getTypeTwo() != null && productTypesBean.getTypeTwo().size() > 0) {
            DeviceListForCategoryAdapter mAdapter = new DeviceListForCategoryAdapter(mContext, productTypesBean.getTypeTwo());
            vh.mGdDeviceList.setAdapter(mAdapter);
            vh.mGdDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (productTypesBean.getTypeTwo() != null) {
                        // The grid position indexes the same typeTwo list the grid adapter was
                        // built from, so the tapped cell and its type line up.
                        ProductTypesBean.TypeTwoBean typeTwoBean = productTypesBean.getTypeTwo().get(position);
                        // Connect types other than 1 to 5 match no branch below, so the tap is
                        // ignored.
                        if (typeTwoBean.getConnectType() == 1) {//判断连接类型
                            Intent intent;
                            // Modes 1 and 3 both use the Airkiss screen; any other mode, including
                            // unknown values, goes to AP setup.
                            if (typeTwoBean.getConnectMode() == 1 || typeTwoBean.getConnectMode() == 3) {//智连
                                intent = new Intent(mContext, AirkissDeviceAddActivity.class);
                            } else {//AP配网
                                intent = new Intent(mContext, APDeviceAddActivity.class);
                            }

                            // The setup screen gets the tapped type's mode, but the id and name of
                            // the first-level category, not of the tapped type.
                            intent.putExtra("mode", typeTwoBean.getConnectMode());
                            intent.putExtra("typeId", productTypesBean.getTypeId());
                            intent.putExtra("firstTypeName", productTypesBean.getTypeOne());
                            ActivityUtils.startActivity(intent);
                        } else if (typeTwoBean.getConnectType() == 2) {//蓝牙连接(开发中.......)
                            ToastUtils.showToast(mContext, mContext.getString(R.string.Bluetooth_connection_development));
                        } else if (typeTwoBean.getConnectType() == 3) {//蓝牙Mash连接(开发中.......)
                            ToastUtils.showToast(mContext, mContext.getString(R.string.Bluetooth_Mesh_connection_development));
                        } else if (typeTwoBean.getConnectType() == 4) {//配网类型-网关
                            // A host that passed a null callback gets no response to a gateway
                            // cell.
                            if (gatewayListClick != null) {
                                gatewayListClick.onGatewayListClick();
                            }
                        } else if (typeTwoBean.getConnectType() == 5) {//分享码直接添加设备
                            Intent intent = new Intent(mContext, ScanShareActivity.class);
                            // The cast requires the adapter's context to be an Activity; the scan
                            // result returns to that activity's onActivityResult under
                            // request_code_scan_dsn.
                            intent.putExtra("fromWhich", DeviceCategoryListActivity.FROM_ADD_DEVICE);
                            ((Activity) mContext).startActivityForResult(intent, DeviceCategoryListActivity.request_code_scan_dsn);
                        }
                    }
                }
            });
        } else {
            vh.mGdDeviceList.setAdapter(null);
            vh.mGdDeviceList.setOnItemClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the caller's list held by reference, so mList must not be null.
        return mList.size();
    }

    /**
     * Holds the category title and its grid, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitle;
        private MyGridView mGdDeviceList;

        public ViewHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.tv_category_name);
            mGdDeviceList = view.findViewById(R.id.gd_devices);
        }
    }
}
