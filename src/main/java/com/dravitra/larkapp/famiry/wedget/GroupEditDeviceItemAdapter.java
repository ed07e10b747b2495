/*
 * Lists the devices already in the group being edited, showing each product name in tv and passing
 * taps on delete to the adapter's child-click listener, so the host can remove that device by
 * position.
 */
package com.dravitra.larkapp.famiry.wedget;

import com.aylanetworks.aylasdk.AylaDevice;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;

public class GroupEditDeviceItemAdapter extends BaseQuickAdapter<AylaDevice, BaseViewHolder> {
    public GroupEditDeviceItemAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, AylaDevice item) {
        helper.setText(R.id.tv, item.getProductName())
                .addOnClickListener(R.id.delete);
    }
}
