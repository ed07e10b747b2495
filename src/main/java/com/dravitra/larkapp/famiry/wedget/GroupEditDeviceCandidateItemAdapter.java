/*
 * Lists Ayla devices that can be added to a group, one row per device showing its product name,
 * and passes taps on the row's add_iv to the adapter's child-click listener along with the row
 * position.
 */
package com.dravitra.larkapp.famiry.wedget;

import com.aylanetworks.aylasdk.AylaDevice;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;

public class GroupEditDeviceCandidateItemAdapter extends BaseQuickAdapter<AylaDevice, BaseViewHolder> {
    public GroupEditDeviceCandidateItemAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, AylaDevice item) {
        helper.setText(R.id.name, item.getProductName())
                .addOnClickListener(R.id.add_iv);
    }
}
