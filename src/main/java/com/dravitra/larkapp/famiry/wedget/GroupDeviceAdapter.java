/*
 * Binds a mixed list of single-device and device-group cards into rows, using one of two
 * registered layouts for each item. convert branches on the concrete bean class. Single devices
 * get their online state from the Ayla device that LarkDeviceManager returns for the DSN, and show
 * switch state only while online. Groups show switch state only when device data is present. Both
 * branches register a child click on state_iv, so the host screen gets toggle taps through the
 * adapter's child-click listener, and both load a remote image with a generic device placeholder.
 */
package com.dravitra.larkapp.famiry.wedget;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.aylanetworks.aylasdk.AylaDevice;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.device.beans.AbstractCardItemBean;
import com.dravitra.larkapp.device.beans.DeviceGroupCardItemBean;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.device.beans.NormalDeviceCardItemBean;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;

import java.util.List;

public class GroupDeviceAdapter extends BaseMultiItemQuickAdapter<AbstractCardItemBean, BaseViewHolder> {

    /**
     * 展示设备的
     * @param data
     */
    public GroupDeviceAdapter(@Nullable List<AbstractCardItemBean> data) {
        // The base adapter takes the list, and each item's type value must match one of these two
        // keys to get a layout.
        super(data);

        addItemType(AbstractCardItemBean.NORMAL, R.layout.group_device_item);
        addItemType(AbstractCardItemBean.GROUP, R.layout.group_device2_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, AbstractCardItemBean item) {
        // Any other AbstractCardItemBean subclass matches neither branch and is left unbound.
        if (item instanceof NormalDeviceCardItemBean){
            //设备
            LarkDevice device = ((NormalDeviceCardItemBean) item).getLarkDevice();
            helper.setText(R.id.name, device.getProduct_name());
            helper.addOnClickListener(R.id.state_iv);
            AylaDevice aylaDevice = LarkDeviceManager.getDevice(device.getDsn());
            // Visibility is set in both directions on every bind because rows are recycled and
            // would otherwise keep the previous item's button state.
            if (device.isHasSwitchControl()) { //这个设备有开关控制的界面，显示这个控制按钮
                helper.setGone(R.id.state_iv,true);
            }else {
                helper.setGone(R.id.state_iv,false);
            }
            // The badge is chosen by pid prefix, and the Zigbee prefix is tested first. A pid like
            // "ZB-NODE-01" gets the Zigbee icon, "BT..." gets the Bluetooth icon, and any other
            // pid gets a plain white colour, which blanks the badge.
            if(device.getPid().startsWith("ZB-NODE")) {
                helper.setImageResource(R.id.iv_device_type, R.drawable.ic_zigbee_device_item);
            } else if(device.getPid().startsWith("BT")){
                helper.setImageResource(R.id.iv_device_type,R.drawable.ic_bluetooth_device_item);
            }else {
                helper.setImageResource(R.id.iv_device_type,R.color.color_ffffff);
            }

            // Only an Online status counts as online; a null Ayla device or any other
            // ConnectionStatus falls to the offline branch.
            if (aylaDevice != null && aylaDevice.getConnectionStatus() == AylaDevice.ConnectionStatus.Online){//在线
                helper.setGone(R.id.offLine_view,false);

                if (device.isHasSwitchControl()) { //这个设备有开关控制的界面显示开关状态
                    if (device.isSwitch_state()){ //开
                        helper.setText(R.id.state,R.string.outlet_opened);
                        helper.setImageResource(R.id.state_iv, R.drawable.ic_device_control_on);
                    }else { //关
                        helper.setText(R.id.state,R.string.outlet_closed);
                        helper.setImageResource(R.id.state_iv, R.drawable.ic_device_control_off);
                    }
                }else {
                    // A device without switch control shows only the online text, since state_iv
                    // was already hidden above.
                    helper.setText(R.id.state,R.string.outlet_online);
                }

            }else{//不在线
                // The off drawable is set even when state_iv is hidden, so a switchable device
                // that goes offline keeps its button but never shows a stale on icon.
                helper.setGone(R.id.offLine_view,true);
                helper.setText(R.id.state,R.string.outlet_offline);
                helper.setImageResource(R.id.state_iv, R.drawable.ic_device_control_off);
            }
            // Glide shows ic_device until the URL loads, and the request is bound to the
            // ImageView, so a rebind replaces the earlier load.
            ImageView imageview = helper.getView(R.id.left_iv);
            GlideApp.with(imageview)
                    .load(device.getIcon_url())
                    .placeholder(R.drawable.ic_device)
                    .into(imageview);
        }else if (item instanceof DeviceGroupCardItemBean){
            //群组
            DeviceGroupCardItemBean deviceGroupCardItemBean = (DeviceGroupCardItemBean)item;

            DeviceGroupBean deviceGroup = deviceGroupCardItemBean.getDeviceGroupBean();
            helper.setText(R.id.name, deviceGroup.getShowName());
            // Groups never show the offline overlay; it is hidden explicitly because the recycled
            // row may have belonged to an offline device.
            helper.setGone(R.id.offLine_view,false);
            helper.addOnClickListener(R.id.state_iv);
            // Each link in the chain from result to group to devices is checked; if any link is
            // null, the button is hidden and the status text is cleared.
            if (deviceGroup.getGroupResultBean() == null || deviceGroup.getGroupResultBean().getGroup() == null || deviceGroup.getGroupResultBean().getGroup().getDevices() == null) {//群组没有设备信息
                helper.setGone(R.id.state_iv,false);
                helper.setText(R.id.state, "");
            }else { //有设备信息，显示群组开关状态
                // Group switch state comes from the group bean's own flags, not from each member
                // device's connection status.
                if (deviceGroupCardItemBean.getDeviceGroupBean().isHasSwitchControl()) {
                    helper.setGone(R.id.state_iv,true);
                    if (deviceGroupCardItemBean.getDeviceGroupBean().isSwitchState()){ //开
                        helper.setText(R.id.state,R.string.outlet_opened);
                        helper.setImageResource(R.id.state_iv, R.drawable.ic_device_control_on);
                    }else { //关
                        helper.setText(R.id.state,R.string.outlet_closed);
                        helper.setImageResource(R.id.state_iv, R.drawable.ic_device_control_off);
                    }
                }else {
                    helper.setGone(R.id.state_iv,false);
                    helper.setText(R.id.state, "");
                }
            }

            ImageView imageview = helper.getView(R.id.left_iv);
            GlideApp.with(imageview)
                    .load(deviceGroup.getGroupImage())
                    .placeholder(R.drawable.ic_device)
                    .into(imageview);
        }
    }
}
