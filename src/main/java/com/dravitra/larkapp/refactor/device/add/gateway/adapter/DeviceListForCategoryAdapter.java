/*
 * Adapts one category's list of second-level product types to a grid, with one cell per type
 * showing a name and an icon. getView reuses a passed-in cell through the holder stored in its tag
 * and then fills it. The name gets a space before its first '(' when the app is not in Chinese,
 * and the icon loads through Glide with a default device picture as placeholder. Positions double
 * as item ids.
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

import com.peltebex.larkcore.api.ProductTypesBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.refactor.Controller;

import java.util.List;

/**
 * 设备分类list
 */
public class DeviceListForCategoryAdapter extends BaseAdapter {
    private List<ProductTypesBean.TypeTwoBean> deviceListCategoryBeanList;
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * The list is held by reference and must not be null, since getCount reads its size.
     */
    public DeviceListForCategoryAdapter(Context context, List<ProductTypesBean.TypeTwoBean> list) {
        this.deviceListCategoryBeanList = list;
        layoutInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return deviceListCategoryBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceListCategoryBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // A new cell is inflated with no parent, and its holder is kept in the view's tag so a
            // recycled cell skips the view lookups.
            convertView = layoutInflater.inflate(R.layout.item_category_device_list, null);
            holder = new ViewHolder();
            holder.tvDevicename = convertView.findViewById(R.id.tv_device_name);
            holder.ivDevicePic = convertView.findViewById(R.id.iv_device_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProductTypesBean.TypeTwoBean itemDatas = deviceListCategoryBeanList.get(position);
        // A null entry leaves a recycled cell showing whatever it held before.
        if (itemDatas != null) {
            String productName = itemDatas.getTypeName();
            if (!TextUtils.isEmpty(productName)) {
                if (!Controller.currentIsChinese()){//非中文.括号前面增加空格
                    if (productName.contains("(")) {
                        StringBuilder builder = new StringBuilder(productName);
                        // Only the first '(' gets a space: "Plug(EU)" becomes "Plug (EU)", and a
                        // name already written "Plug (EU)" becomes "Plug  (EU)" with two spaces.
                        builder.insert(productName.indexOf("("), " ");
                        productName = builder.toString();
                    }
                }
                holder.tvDevicename.setText(productName);
            } else {
                // Cleared so that a recycled cell does not keep a previous type's name.
                holder.tvDevicename.setText("");
            }
            GlideApp.with(holder.ivDevicePic).load(itemDatas.getIcon()).placeholder(R.drawable.ic_device).into(holder.ivDevicePic);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvDevicename;
        ImageView ivDevicePic;
    }
}
