/*
 * Binds group query results into rows showing the group name, a device count, and clickable
 * content and delete views.
 */
package com.dravitra.larkapp.famiry.wedget;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;
import com.dravitra.larkapp.R;

public class GroupItemAdapter extends BaseQuickAdapter<GetGroupResultBean, BaseViewHolder> {
    public GroupItemAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetGroupResultBean item) {
        // With 3 devices the label reads "3 " followed by the N_Device string; a count of zero or
        // less hides the label. Both click targets report through the child-click listener.
        int deviceCount = item.getGroup().getDevice_count();
        helper.setText(R.id.tv, item.getGroup().getName())
                .setText(R.id.tv_count, String.format("%s %s", deviceCount, mContext.getString(R.string.N_Device)))
                .addOnClickListener(R.id.content)
                .addOnClickListener(R.id.delete)
                .setGone(R.id.tv_count, deviceCount > 0);
    }
}
