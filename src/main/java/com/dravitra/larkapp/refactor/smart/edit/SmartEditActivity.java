/*
 * Edits one smart group held in the inherited baseGroupBean, showing its action state as a switch
 * plus its background image and a description line. Toggling the switch or picking a new
 * background writes to the bean and then calls update(). Background selection is a round trip to
 * SmartBgSelectActivity, using request code 16 and the "resourceID" extra in both directions.
 * Deletion asks for confirmation, calls LarkGroupManager.deleteGroup and finishes with RESULT_OK.
 * Name validation checks the list from MainActivity.getSmartGroups.
 */
package com.dravitra.larkapp.refactor.smart.edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.kyleduo.switchbutton.SwitchButton;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.GroupEditActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.SmartListBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Iterator;

public class SmartEditActivity extends GroupEditActivity<SmartListBean> {
    /**
     * Pairs the request sent in selectBg with the check in onActivityResult.
     */
    private final int REQUEST_CODE_SELECT_BG = 16;
    @BindView(R.id.smart_add_state_sb)
    SwitchButton mSwitchButton;
    @BindView(R.id.smart_action_tv)
    TextView mActionTextView;
    @BindView(R.id.smart_bg)
    ImageView mBgImageView;
    /**
     * Drawable currently shown. externalShow seeds it from the model, and selectBg sends it to the
     * picker as the starting selection.
     */
    private int bgResourceID;

    public SmartEditActivity() {
    }

    protected void refreshUI() {
        super.refreshUI();
        // Checked maps to action 1 and unchecked to 0. update() runs even when there is no bean to
        // change.
        this.mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (baseGroupBean != null) {
                    baseGroupBean.setAction(isChecked ? 1 : 0);
                }

                update();
            }
        });
    }

    protected boolean shouldGroupNameExistError(String name) {
        Iterator iterator = MainActivity.getSmartGroups().iterator();

        // Error when another smart group (different key) already uses this name
        BaseGroupBean model;
        // Returns true at the first entry with the same name but a different key. Entries whose
        // name differs, or which are the edited group itself, are skipped. Example: editing group
        // key 1 "Home" while key 2 is "Work": "Work" returns true, while "Home" matches only
        // itself and returns false.
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            model = (BaseGroupBean)iterator.next();
        } while(!model.getShowName().equals(name) || model.getGroupResultBean().getGroup().getKey() == baseGroupBean.getGroupResultBean().getGroup().getKey());

        return true;
    }

    protected int getLayoutId() {
        return R.layout.activity_smart_edit;
    }

    protected void externalShow(SmartListBean model) {
        // The action state is read from a new SmartListBean built from the group result, not from
        // model itself.
        SmartListBean tempSmartModel = new SmartListBean(model.getGroupResultBean());
        // Sets the switch without firing its listener, so showing the model does not trigger
        // update().
        this.mSwitchButton.setCheckedImmediatelyNoEvent(tempSmartModel.getAction() == 1);
        this.bgResourceID = model.getShowImage();
        this.mBgImageView.setImageResource(this.bgResourceID);
        // The text reflects the switch state at display time, with open or close filled into
        // smart_action_desc.
        this.mActionTextView.setText(String.format(this.getString(R.string.smart_action_desc), this.getString(this.mSwitchButton.isChecked() ? R.string.open : R.string.close)));
    }

    @OnClick({R.id.smart_delete})
    void deleteSmart() {
        // Does nothing until a group bean is loaded.
        if (this.baseGroupBean != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.confirm_deletion).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Disposable disposable = LarkGroupManager.deleteGroup(baseGroupBean.getGroupResultBean().getGroup().getKey())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                public void accept(Disposable disposable) throws Exception {
                                    // Loading appears when the delete subscribes. On success it is
                                    // dismissed and the screen closes with RESULT_OK. Errors go to
                                    // ErrorConsumer.
                                    showLoading(null);
                                }}).subscribe(new Consumer<String>() {
                                public void accept(String s) throws Exception {
                                    dismissLoading();
                                    setResult(RESULT_OK);
                                    finish();
                                }}, new ErrorConsumer(SmartEditActivity.this));
                    // Hands the subscription to the inherited addDisposable.
                    addDisposable(disposable);
                }
            }).setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    @OnClick({R.id.smart_bg})
    void selectBg() {
        Intent intent = new Intent(this, SmartBgSelectActivity.class);
        intent.putExtra("resourceID", this.bgResourceID);
        this.startActivityForResult(intent, this.REQUEST_CODE_SELECT_BG);
    }

    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and cancelled results. data is read only on RESULT_OK, which
        // the picker always sends with an intent.
        if (requestCode == this.REQUEST_CODE_SELECT_BG && resultCode == RESULT_OK) {
            // The smart_01 default matches the picker's own fallback.
            this.bgResourceID = data.getIntExtra("resourceID", R.drawable.smart_01);
            this.mBgImageView.setImageResource(this.bgResourceID);
            this.adjustBgShow(this.bgResourceID);
        }

    }

    /**
     * Stores the image on the bean and saves it through update(). Without a bean, the caller has
     * already changed the image view, so the new background is shown but not stored.
     */
    private void adjustBgShow(int resourceID) {
        if (this.baseGroupBean != null) {
            this.baseGroupBean.setShowImage(resourceID);
            this.update();
        }
    }
}
