/*
 * Collects a device group's name, either to create a new group from devices picked earlier or to
 * rename an existing group, depending on the "fromGroup" extra. initDefault reads the intent
 * extras, prefills the name field and makes the right-hand title button follow whether the field
 * is empty. handleNext, bound to that button, rejects a name that any group cached by MainActivity
 * already shows. It then either renames through renameGoupIdDevice (LarkGroupManager.updateGroup)
 * or creates the group with the checked device keys (LarkGroupManager.createGroup). Both success
 * paths post "REQUESTED_LOAD_DATA" on EventBus, and a rename also hands the new name back to the
 * caller with RESULT_OK.
 */
package com.dravitra.larkapp.refactor.group.device_group;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larkjs.notify.LarkWebViewNotificationManager;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.widget.ClearEditText;
import com.dravitra.larkapp.widget.CommonDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CreateGroupSettingNameActivity extends BaseActivity {

    private String pid;
    /**
     * In rename mode this holds the group's current name, used for the unchanged-name shortcut and
     * for rollback after a failed update. In create mode it is only the suffix of the suggested
     * name.
     */
    private String deviceName;
    /**
     * Keys of the devices for a new group. The empty default is replaced in initDefault by the
     * "checkedDevices" extra, and the list is only read in create mode.
     */
    private List<Integer> checkedDevicesKey = new ArrayList<>();
    /**
     * True selects rename mode; it is false when the extra is absent.
     */
    boolean fromGroup;
    /**
     * Key of the group being renamed, read with getIntExtra, so it is 0 when the extra is absent;
     * only rename mode uses it.
     */
    int groupId;

    @BindView(R.id.et_devices_group_name)
    ClearEditText etDevicesGroupName;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;

    @Override
    protected void initDefault() {
        pid = getIntent().getStringExtra("pid");
        deviceName = getIntent().getStringExtra("deviceName");
        checkedDevicesKey = (List<Integer>) getIntent().getSerializableExtra("checkedDevices");
        fromGroup = getIntent().getBooleanExtra("fromGroup", false);
        groupId = getIntent().getIntExtra("groupId", 0);
        // Rename mode shows the current name as it is. Create mode suggests the device-group
        // string, a dash and deviceName; for deviceName "Lamp" that gives "<device_group
        // text>-Lamp".
        if (fromGroup) {
            tvTitle.setText(R.string.device_group_rename);
            etDevicesGroupName.setText(deviceName);
        } else {
            etDevicesGroupName.setText(getString(R.string.device_group) + "-" + deviceName);
        }
        // The watcher is added after the prefill, so setText above does not trigger it and the
        // button keeps its layout state until the first edit.
        etDevicesGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils.isEmpty is true only for null or zero length, so a name made only of
                // spaces still enables the button.
                if (TextUtils.isEmpty(s)){
                    tvRight.setEnabled(false);
                    tvRight.setTextColor(getResources().getColor(R.color.color_999999));
                }else {
                    tvRight.setEnabled(true);
                    tvRight.setTextColor(getResources().getColor(R.color.color_333333));
                }

            }
        });
    }

    @OnClick(R.id.tv_right)
    void handleNext() {
        // The name is used untrimmed. The empty check is repeated here because the retry dialog
        // calls this method directly, not through the button.
        String name = etDevicesGroupName.getText().toString();
        if(TextUtils.isEmpty(name)) {
            return;
        }
        // In rename mode an unchanged name is treated as a successful rename with no server call.
        if(fromGroup && name.equals(deviceName)){
            showToast(getString(R.string.rename_success));
            finish();
            return;
        }
        if(fromGroup){
            // Duplicate check: an exact, case-sensitive match against getShowName of every cached
            // group stops the rename before anything is changed.
            for (BaseGroupBean bean: MainActivity.getDeviceGroups()) {
                if (bean.getShowName().equals(name)){
                    showError(getString(R.string.this_name_exist));
                    return;
                }
            }
            // The cached group bean is renamed in place before the update is sent; a failed
            // request gives it back its old name (deviceName).
            BaseGroupBean bean = MainActivity.getGroup(groupId);
            bean.setName(name);
            renameGoupIdDevice(groupId, bean);
        }else{
            for (BaseGroupBean bean: MainActivity.getDeviceGroups()) {
                if (bean.getShowName().equals(name)){
                    showError(getString(R.string.this_name_exist));
                    return;
                }
            }
            // Unboxes each Integer key into the int array that createGroup takes, in list order.
            int[] arrayCheckedDevices = new int[checkedDevicesKey.size()] ;
            for(int i = 0; i < checkedDevicesKey.size(); i++ ) {
                arrayCheckedDevices[i] = checkedDevicesKey.get(i);
            }
            // This bean only supplies the storage name for createGroup; it is not added to
            // MainActivity's group cache here.
            DeviceGroupBean groupBean = new DeviceGroupBean(null);
            groupBean.setName(name);
            groupBean.setType(4);
            groupBean.setPid(pid);
            // The request runs on the io scheduler, and its callbacks run on the main thread so
            // they can touch views. The loading indicator appears when the subscription starts.
            addDisposable(
                    LarkGroupManager.createGroup(groupBean.getStorageName(), arrayCheckedDevices)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                    showLoading(null);
                                }
                            })
                            .subscribe(
                                    new Consumer<GetGroupResultBean>() {
                                        @Override
                                        public void accept(GetGroupResultBean getGroupResultBean) throws Exception {
                                            dismissLoading();
                                            // On success the data reload is requested and
                                            // MainActivity is started; this activity does not call
                                            // finish on this path.
                                            EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                                            startActivity(new Intent(CreateGroupSettingNameActivity.this, MainActivity.class));
                                        }
                                    },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            // The retry dialog runs the whole submit again
                                            // through handleNext.
                                            dismissLoading();
                                            showCreateGroupFailedDialog();
                                        }
                                    }
                            )
            );

        }
    }
    /**
     * Sends bean's storage name for groupId, with bean already holding the new name. doOnError
     * puts the old name back before the error reaches ErrorConsumer, and doFinally hides the
     * loading indicator after either outcome. On success it shows a toast, asks for a reload, and
     * pushes the id and name to the web view notifier. It then returns the name to the caller and
     * finishes.
     */
    public void renameGoupIdDevice(int groupId, BaseGroupBean bean){
        addDisposable(
                LarkGroupManager.updateGroup(groupId, bean.getStorageName())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showLoading(null);
                            }
                        }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Runs before ErrorConsumer, so the cache already shows the old name again
                        // by the time the error is reported.
                        bean.setName(deviceName);
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                })
                        .subscribe(
                                new Consumer<GetGroupResultBean>() {
                                    @Override
                                    public void accept(GetGroupResultBean data) throws Exception {
                                        showToast(getString(R.string.rename_success));
                                        EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                                        JSONObject object = new JSONObject();
                                        // The key is turned into a string with ""+, giving a
                                        // payload such as {"groupId":"12","groupName":"Kitchen"}.
                                        object.put("groupId",""+bean.getGroupResultBean().getGroup().getKey());
                                        object.put("groupName",bean.getShowName());
                                        LarkWebViewNotificationManager.handlePushEvent(object.toString());
                                        Intent intent = new Intent();
                                        // DeviceGroupMoreActivity reads this "deviceName" extra in
                                        // its onActivityResult to update its label.
                                        intent.putExtra("deviceName",bean.getName());
                                        setResult(RESULT_OK,intent);
                                        finish();
                                    }
                                }
                                ,
                                new ErrorConsumer(this)
                        )
        );
    }

    /**
     * Any command from the callback retries the whole submit.
     */
    private void showCreateGroupFailedDialog(){
        new CommonDialog<>(
                CommonDialog.DIALOG_CREATE_GROUP_FAILED,
                getString(R.string.create_group_failed),
                new CommonDialog.DialogCallBack() {
                    @Override
                    public void callback(int command) {
                        // The command value is ignored, so every dialog button leads to a retry.
                        handleNext();
                    }
                }
        ).show(getSupportFragmentManager(), "createGroup");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group_setting_name;
    }
}
