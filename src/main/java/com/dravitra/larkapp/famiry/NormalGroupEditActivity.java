/*
 * Room-editing screen built on GroupEditActivity for BaseGroupBean groups. It offers every device
 * as a candidate, sets the room tips text, and blocks renaming to a name that another room already
 * uses.
 */
package com.dravitra.larkapp.famiry;

import android.widget.TextView;

import butterknife.BindView;

import com.aylanetworks.aylasdk.AylaDevice;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.GroupEditActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;

public class NormalGroupEditActivity extends GroupEditActivity<BaseGroupBean> {
    @BindView(R.id.tv_edit_tips)
    TextView tvEditTips;

    @Override
    protected void externalShow(BaseGroupBean baseBean) {

    }

    /**
     * @param groupName
     * @return true:GroupName已存在
     */
    @Override
    protected boolean shouldGroupNameExistError(String groupName) {
        // A match counts only when its key differs from baseGroupBean's key, so keeping the
        // current name is not an error; for example, renaming room A to "Kitchen" while room B is
        // already "Kitchen" returns true.
        for (BaseGroupBean familyBean : MainActivity.getNormalGroups()) {
            if (familyBean.getShowName().equals(groupName)) {
                if (familyBean.getGroupResultBean().getGroup().getKey() != baseGroupBean.getGroupResultBean().getGroup().getKey()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean deviceFilterLogic(AylaDevice aylaDevice) {
        // No device is excluded from the list offered for this room.
        return true;
    }

    @Override
    protected void initDefault() {
        // The parent's setup runs first, then the tip text is set over it.
        super.initDefault();
        tvEditTips.setText(getString(R.string.add_the_following_devices_to_the_room));
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_edit;
    }



}
