/*
 * Settings screen for one device group, opened through start with the group id and name as string
 * extras. initDefault finds the group in MainActivity's cache to get its pid and shows the name.
 * Rename opens CreateGroupSettingNameActivity for a result and shows the returned name. Manage
 * opens CreateGroupChooseDeviceActivity. Delete asks for confirmation, calls
 * LarkGroupManager.deleteGroup and goes back to MainActivity. The back arrow also opens
 * MainActivity when the cached group has no devices left.
 */
package com.dravitra.larkapp.refactor.group.device_group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;
import com.dravitra.larkapp.widget.CommonDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceGroupMoreActivity extends BaseActivity {

    /**
     * Kept as a string from the intent and parsed with Integer.valueOf or parseInt wherever an int
     * key is needed.
     */
    private String groupId;
    private String pid;

    @BindView(R.id.tv_rename)
    TextView tvGroupName;
    private String groupName;

    @Override
    protected void appBarLeftIvClicked() {
        super.appBarLeftIvClicked();
        if(!TextUtils.isEmpty(this.groupId)){
            try {
                GetGroupResultBean groupResultBean = MainActivity.getGroup(Integer.valueOf(this.groupId)).getGroupResultBean();
                List<GetGroupResultBean.GroupBean.DevicesBean> allDevice = groupResultBean.getGroup().getDevices();
                if(null == allDevice || allDevice.size() == 0){
                    startActivity(new Intent(DeviceGroupMoreActivity.this,MainActivity.class));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static void start(Context context, @NonNull String groupId, @NonNull String groupName) {
        Intent intent = new Intent(context, DeviceGroupMoreActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);

        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on
        // Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Request code for the rename screen; onActivityResult checks only resultCode, not this value.
     */
    public static final int GROUP_RENAME = 22;

    @Override
    protected void initDefault() {
        this.groupId = getIntent().getStringExtra("groupId");
        this.groupName = getIntent().getStringExtra("groupName");
        // The cached group must be a DeviceGroupBean, or the cast throws here.
        this.pid = ((DeviceGroupBean) MainActivity.getGroup(Integer.valueOf(this.groupId))).getPid();
        this.tvGroupName.setText(TextUtils.isEmpty(this.groupName)?"":this.groupName);
    }

    @OnClick(R.id.rl_rename)
    void handleRenameGroup(){
        Intent intent = new Intent(this, CreateGroupSettingNameActivity.class);
        // Sent as an Integer because the rename screen reads it with getIntExtra, which would
        // return its default 0 for a string extra.
        intent.putExtra("groupId",Integer.valueOf(groupId));
        intent .putExtra("fromGroup",true);
        intent .putExtra("deviceName",groupName);
        startActivityForResult(intent, GROUP_RENAME);
    }

    @OnClick(R.id.rl_manage_group)
    void handleManageGroup() {
        // Passes the pid cached in initDefault and the group id as a string.
        CreateGroupChooseDeviceActivity.start(DeviceGroupMoreActivity.this, pid, this.groupId+"",null, true);
    }

    @OnClick(R.id.rl_delete)
    void handleDeleteGroup() {
        // The delete request only starts from the confirm callback.
        new CommonDialog<>(
                CommonDialog.DIALOG_DISMISS_GROUP_TIPS,
                getString(R.string.device_group_disband_title),
                getString(R.string.device_group_disband_tips) ,
                new CommonDialog.DialogCallBack() {
                    @Override
                    public void callback(int command) {
                        // Any callback command starts the delete, and the subscription is
                        // registered through addDisposable once it exists.
                        Disposable disposable = LarkGroupManager.deleteGroup(Integer.parseInt(groupId))
                                .doOnSubscribe(new Consumer<Disposable>() {
                                    @Override
                                    public void accept(Disposable disposable) throws Exception {
                                        showLoading(null);
                                    }
                                })
                                .subscribe(
                                        new Consumer<String>() {
                                            @Override
                                            public void accept(String response) throws Exception {
                                                dismissLoading();
                                                // On success a reload is requested and MainActivity
                                                // is opened; this screen is not finished here.
                                                EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                                                startActivity(new Intent(DeviceGroupMoreActivity.this, MainActivity.class));
                                            }
                                        },
                                        new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                // On failure the error is logged, the indicator
                                                // hidden and a toast shown, and the user stays on
                                                // this screen.
                                                Log.e(TAG, "error: ", throwable);
                                                dismissLoading();
                                                showToast(R.string.dismiss_group_failed);
                                            }
                                        }
                                );
                        addDisposable(disposable);
                    }
                }
        ).show(getSupportFragmentManager(), "dismissGroupTips");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK updates anything. groupName is replaced even when the returned name is
        // empty, but the label changes only for a non-empty one.
        if(resultCode == RESULT_OK){
            groupName = data.getStringExtra("deviceName");
            if(!TextUtils.isEmpty(this.groupName)){
                this.tvGroupName.setText(this.groupName);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_group_more;
    }

}
