/*
 * Binds each row of a share list. A row shows the shared user's last name when a user profile
 * exists, and falls back to the email otherwise. It also loads the row's icon URL into the header
 * image with Glide, using a default head picture as the placeholder.
 */
package com.dravitra.larkapp.device.adapters;

import android.widget.ImageView;

import com.aylanetworks.aylasdk.AylaShareUserProfile;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.device.beans.AylaDeviceWithHeadBean;

public class ShareListAdapterNew extends BaseQuickAdapter<AylaDeviceWithHeadBean, BaseViewHolder> {

    public ShareListAdapterNew(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, AylaDeviceWithHeadBean item) {
        String name = item.getAylaShare().getUserEmail();
        AylaShareUserProfile profile = item.getAylaShare().getUserProfile();
        // A null profile is the only case that shows the email. A present profile always shows
        // lastname, even if that field is empty.
        if (profile != null)
            helper.setText(R.id.tv_username, profile.lastname);
        else
            helper.setText(R.id.tv_username, name);

        ImageView imageView = helper.getView(R.id.iv_header);
        // The placeholder stays visible while the image loads. Loading is tied to the ImageView,
        // so a recycled row starts a fresh request.
        GlideApp.with(imageView).load(item.getIcon_url()).placeholder(R.drawable.ic_default_head).into(imageView);
    }
}
