/*
 * Scene-editing screen built on GroupEditActivity for SceneBean. It shows the group tips text and
 * keeps the scene name read-only, so the name-clash check never applies.
 */
package com.dravitra.larkapp.famiry;

import android.widget.TextView;

import butterknife.BindView;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.famiry.beans.SceneBean;
import com.dravitra.larkapp.refactor.GroupEditActivity;

public class SceneEditActivity extends GroupEditActivity<SceneBean> {

    @BindView(R.id.tv_edit_tips)
    TextView tvEditTips;

    @Override
    protected void externalShow(SceneBean sceneBean) {

    }

        /**
     * @param groupName
     * @return true:GroupName 已存在
     */
    @Override
    protected boolean shouldGroupNameExistError(String groupName) {
        // Always false: the name cannot be changed on this screen, so no clash is ever reported.
        return false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_edit;
    }

    @Override
    protected void refreshUI() {
        // Runs after the parent's refresh, so these settings override whatever the parent set on
        // the name field.
        super.refreshUI();
        tvEditTips.setText(getString(R.string.add_the_following_devices_to_the_group));
        // Removing the focus listener and disabling the field keeps the parent's name-editing flow
        // from starting.
        mGroupNameTextView.setOnFocusChangeListener(null);
        mGroupNameTextView.setEnabled(false);
    }

}
