/*
 * Binds each timer mode entity to one row: the name in Chinese or English depending on
 * Controller.currentIsChinese(), a check mark shown only for the selected mode, and an image
 * loaded with Glide. A tap on the row frame is passed to the adapter's child-click listener.
 */
package com.dravitra.larkapp.refactor.device.timer.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.device.timer.beans.MultiTimerModeItemEntity;

import java.util.List;

public class TimerModeAdapter extends BaseMultiItemQuickAdapter<MultiTimerModeItemEntity, BaseViewHolder> {

    private String mBaseUrl;

    public TimerModeAdapter(@Nullable List<MultiTimerModeItemEntity> data, String baseUrl) {
        super(data);
        // Only item type 1 is registered, so every entity must report type 1 to be given this row
        // layout.
        addItemType(1, R.layout.layout_timer_mode_item);
        mBaseUrl = baseUrl;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MultiTimerModeItemEntity item) {
        String cn = item.getName().getCn();
        String en = item.getName().getEn();
        helper.setText(R.id.tv_content, Controller.currentIsChinese()? cn : en);
        final ImageView selected = helper.getView(R.id.iv_selected);
        if (item.isSelected()) {
            selected.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check mark's space in the layout, so the row does not shift
            // between the selected and unselected states.
            selected.setVisibility(View.INVISIBLE);
        }
        helper.addOnClickListener(R.id.fl_mode);
        ImageView ivMode = helper.getView(R.id.iv_mode);
        // The image URL is plain concatenation of mBaseUrl and the entity's path, with no
        // separator added, so the two parts must already join correctly.
        GlideApp.with(ivMode).load(mBaseUrl + item.getImageUrl()).placeholder(R.drawable.ic_device).into(ivMode);
    }
}
