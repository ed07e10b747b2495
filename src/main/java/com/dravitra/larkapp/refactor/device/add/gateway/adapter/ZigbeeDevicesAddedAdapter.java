/*
 * Lists Zigbee devices added through a gateway, each row showing an icon, a name and a status
 * text, with a delete view that reports the row's position to UnSelectCallback. The list starts
 * empty and setList replaces it wholesale and redraws. getView builds a new row on each call and
 * picks the status string from the device's connection state and switch state.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aylanetworks.aylasdk.AylaDevice;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class ZigbeeDevicesAddedAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount works before setList is first called.
     */
    private List<LarkDevice> list = new ArrayList<>();
    private UnSelectCallback mUnSelectCallback;

    public ZigbeeDevicesAddedAdapter(Context context, UnSelectCallback mUnSelectCallback) {
        this.context = context;
        this.mUnSelectCallback = mUnSelectCallback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LarkDevice getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Stores the given list by reference; it must not be null, since getCount reads its size.
     */
    public void setList(List<LarkDevice> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public interface UnSelectCallback{
        void onUnSelected(int position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The recycled view argument is not used, so each call inflates a fresh row and builds a
        // new holder.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_zigbee_device, null, false);
        final ViewHolder holder = new ViewHolder(itemView);

        final LarkDevice device = list.get(position);
        if (device != null) {
            GlideApp.with(holder.ivDeviceImg).load(device.getIcon_url()).placeholder(R.drawable.ic_device).into(holder.ivDeviceImg);
            // Falls back to the DSN when the product name is null or empty.
            if (!TextUtils.isEmpty(device.getProduct_name())) {
                holder.tvDeviceName.setText(device.getProduct_name());
            } else {
                holder.tvDeviceName.setText(device.getDsn());
            }

            // A device counts as online only when its Ayla device exists and reports Online. An
            // online device with switch control shows on or off from switch_state, any other
            // online device shows online, and everything else shows offline.
            if (device.getAylaDevice() != null && device.getAylaDevice().getConnectionStatus() == AylaDevice.ConnectionStatus.Online) {
                if (device.isHasSwitchControl()) {
                    if (device.isSwitch_state()) {
                        holder.tvDeviceStatus.setText(R.string.device_on);
                    } else {
                        holder.tvDeviceStatus.setText(R.string.device_off);
                    }
                } else {
                    holder.tvDeviceStatus.setText(R.string.outlet_online);
                }
            } else {
                holder.tvDeviceStatus.setText(R.string.outlet_offline);
            }

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time; the callback is called without a
                    // null check, so it must be supplied.
                    mUnSelectCallback.onUnSelected(position);
                }
            });
        }

        return itemView;
    }


    /**
     * Looks up the row's views once when the holder is built.
     */
    class ViewHolder extends CustomListView.ViewHolder {
        ImageView ivDeviceImg;
        TextView tvDeviceName;
        TextView tvDeviceStatus;
        View delete;
        SwipeMenuLayout menuLayout;

        public ViewHolder(View viewItem) {
            super(viewItem);
            ivDeviceImg = viewItem.findViewById(R.id.iv_device_img);
            tvDeviceName = viewItem.findViewById(R.id.tv_device_name);
            tvDeviceStatus = viewItem.findViewById(R.id.tv_device_status);
            delete = viewItem.findViewById(R.id.delete);
            menuLayout = viewItem.findViewById(R.id.esml);
        }
    }

}
