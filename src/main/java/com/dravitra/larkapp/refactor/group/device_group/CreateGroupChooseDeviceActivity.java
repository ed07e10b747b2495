/*
 * Lists the devices that share one pid, split into owned and shared lists with a checkbox each, to
 * build a new device group or to edit an existing one. initDefault reads the intent extras, fills
 * both lists and checkedDevicesKey, then gives each list to its own DeviceItemAdapter; both
 * adapters share one callback. When no groupId is given, checkbox changes only update
 * checkedDevicesKey and the right-hand button, whose click opens the naming screen. When a groupId
 * is given, each change is also sent to LarkGroupManager at once, and a reload event is posted on
 * success.
 */
package com.dravitra.larkapp.refactor.group.device_group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.widget.CustomListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CreateGroupChooseDeviceActivity extends BaseActivity {
    @BindView(R.id.recycler_view2)
    CustomListView listViewShared;
    @BindView(R.id.recycler_view1)
    CustomListView listViewOwned;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.ll_goup_no_devices)
    LinearLayout llGroupNoDevices;
    @BindView(R.id.scroll_view_list)
    ScrollView scrollView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_received_shared_devices)
    TextView tvReceivedSharedDevices;

    /**
     * These are read from the intent extras in initDefault; deviceName is set only in handleNext.
     */
    String groupId, deviceName, pid, dsn;
    boolean isGroup;

    private List<LarkDevice> ownedDevices = new ArrayList<>();
    private DeviceItemAdapter ownedItemAdapter;
    private List<LarkDevice> sharedDevices = new ArrayList<>();
    private DeviceItemAdapter sharedItemAdapter;
    /**
     * Keys of the devices currently checked. When the list is empty, the right-hand button is
     * disabled, both in addOrRemoveDevice and in create mode at start-up.
     */
    private List<Integer> checkedDevicesKey = new ArrayList<>();


    /**
     * To create a group, pass an empty or null groupId. To manage an existing group, pass its
     * numeric groupId with isGroup true. A non-empty dsn pre-checks the device with that dsn and
     * moves it to the top of its list.
     */
    public static void start(Activity activity, @NonNull String pid, String groupId, String dsn, boolean isGroup) {
        Intent intent = new Intent(activity, CreateGroupChooseDeviceActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("dsn", dsn);
        intent.putExtra("deviceKey", "");

        activity.startActivity(intent);
    }

    private static class ViewHolder extends CustomListView.ViewHolder {
        ImageView imageView;
        TextView textView;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.temp0);
            textView = itemView.findViewById(R.id.temp1);
            checkBox = itemView.findViewById(R.id.temp2);
            // An empty StateListDrawable removes the platform's default checkbox button graphic.
            checkBox.setButtonDrawable(new StateListDrawable());
        }
    }

    /**
     * Binds one list of devices. groupId and dsn decide which rows start checked, and a single
     * listener reports every row's change through the callback.
     */
    private static class DeviceItemAdapter extends CustomListView.Adapter<ViewHolder> {
        private List<LarkDevice> larkDevices;
        private DeviceItemAdapter.CheckBoxCheckedChangeCallback callback;
        private String groupId, dsn;

        public DeviceItemAdapter(List<LarkDevice> larkDevices, DeviceItemAdapter.CheckBoxCheckedChangeCallback callback, String groupId, String dsn) {
            this.larkDevices = larkDevices;
            this.callback = callback;
            this.groupId = groupId;
            this.dsn = dsn;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_device_group_add, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final LarkDevice device = larkDevices.get(position);
            if (device == null) {
                return;
            }
            GlideApp.with(holder.imageView.getContext())
                    .load(device.getIcon_url())
                    .placeholder(R.drawable.ic_device)
                    .into(holder.imageView);
            holder.textView.setText(larkDevices.get(position).getProduct_name());
            // Holders are reused, so the box is cleared first. It is then checked again if the
            // device's key is in the group's device list or its dsn equals the preselected dsn.
            holder.checkBox.setChecked(false);

            if (!TextUtils.isEmpty(groupId)) {
                // Group membership is read again from MainActivity's cached group on every bind,
                // and groupId must parse as an integer.
                List<GetGroupResultBean.GroupBean.DevicesBean> devices = MainActivity.getGroup(Integer.valueOf(groupId)).getGroupResultBean().getGroup().getDevices();
                if (devices != null) {
                    for (GetGroupResultBean.GroupBean.DevicesBean bean : devices) {
                        if (bean.getKey() == device.getKey()) {
                            holder.checkBox.setChecked(true);
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(dsn) && device.getDsn().equals(dsn)) {
                holder.checkBox.setChecked(true);
            }

            // The tag carries the device key that the shared listener reads back, so one listener
            // instance serves all rows.
            holder.checkBox.setTag(device.getKey());
            holder.checkBox.setOnCheckedChangeListener(listener);
        }

        @Override
        public int getItemCount() {
            return larkDevices.size();
        }

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The third argument is true whenever a groupId was supplied, whatever the
                // activity's isGroup field holds.
                callback.onChanged((Integer) buttonView.getTag(), isChecked, !TextUtils.isEmpty(groupId));
            }
        };

        public interface CheckBoxCheckedChangeCallback {
            void onChanged(int deviceKey, boolean isChecked, boolean isGroup);
        }
    }

    /**
     * Set-up must fill ownedDevices, sharedDevices and checkedDevicesKey before the adapters are
     * built at the end, because the adapters keep references to these same list objects.
     */
    @Override
    protected void initDefault() {
        pid = getIntent().getStringExtra("pid");
        groupId = getIntent().getStringExtra("groupId");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        dsn = getIntent().getStringExtra("dsn");

        if (!TextUtils.isEmpty(pid)) {
            List<LarkDevice> allDevices = MainActivity.getAllDevices();
            for (LarkDevice device : allDevices) {
                if (pid.equals(device.getPid())) {
                    if (device.getAylaDevice().amOwner()) {
                        // A device whose dsn matches goes to the front of its list and is
                        // pre-checked. Example: if devices A, B and C match the pid in that order
                        // and B has the dsn, the list ends as [B, A, C] and checkedDevicesKey
                        // holds B's key.
                        if (!TextUtils.isEmpty(dsn) && device.getAylaDevice().getDsn().equals(dsn)) {
                            ownedDevices.add(0, device);
                            checkedDevicesKey.add(device.getKey());
                        } else {
                            ownedDevices.add(device);
                        }
                    } else {
                        if (!TextUtils.isEmpty(dsn) && device.getAylaDevice().getDsn().equals(dsn)) {
                            sharedDevices.add(0, device);
                            checkedDevicesKey.add(device.getKey());
                        } else {
                            sharedDevices.add(device);
                        }
                    }
                }
            }
        }

        if (isGroup) {
            tvTitle.setText(R.string.manage_device_group);
            tvRight.setText(R.string.save);
            // In group mode the save button stays hidden because each checkbox change is saved on
            // its own. Its enabled state and colour still follow whether the group already has
            // devices.
            tvRight.setVisibility(View.GONE);

            List<GetGroupResultBean.GroupBean.DevicesBean> devices = MainActivity.getGroup(Integer.valueOf(groupId)).getGroupResultBean().getGroup().getDevices();
            if (devices == null || devices.size() == 0) {
                tvRight.setEnabled(false);
                tvRight.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                tvRight.setEnabled(true);
                tvRight.setTextColor(getResources().getColor(R.color.color_333333));
            }

            // Only the keys of owned devices are seeded here. The adapter still shows any group
            // member as checked, whichever list it is in.
            if (devices != null) {
                for (GetGroupResultBean.GroupBean.DevicesBean bean : devices) {
                    for (LarkDevice device : ownedDevices) {
                        if (device.getKey() == bean.getKey()) {
                            checkedDevicesKey.add(device.getKey());
                        }
                    }
                }
            }
        }

        DeviceItemAdapter.CheckBoxCheckedChangeCallback callback = new DeviceItemAdapter.CheckBoxCheckedChangeCallback() {
            @Override
            public void onChanged(int deviceKey, boolean isChecked, boolean isGroup) {
                // The local checked state is updated in both modes; a network call is made only
                // when a groupId is present.
                addOrRemoveDevice(deviceKey, isChecked);
                if (isGroup) {
                    showLoading("");
                    if (isChecked) {
                        // The new checked state decides between add and remove. Both paths hide
                        // the loading indicator on success or failure, post REQUESTED_LOAD_DATA
                        // only on success, and register the subscription through addDisposable.
                        Disposable d = LarkGroupManager.addDevice(Integer.valueOf(groupId), deviceKey)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<GetGroupResultBean>() {
                                    @Override
                                    public void accept(GetGroupResultBean getGroupResultBean) throws Exception {
                                        dismissLoading();
                                        EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                                    }
                                }, new DefaultErrorConsumer() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        super.accept(throwable);
                                        dismissLoading();
                                        showToast(R.string.add_device_failed);
                                    }
                                });
                        addDisposable(d);
                    } else {
                        Disposable d = LarkGroupManager.removeDevice(Integer.valueOf(groupId), deviceKey)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<GetGroupResultBean>() {
                                    @Override
                                    public void accept(GetGroupResultBean getGroupResultBean) throws Exception {
                                        dismissLoading();
                                        EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                                    }
                                }, new DefaultErrorConsumer() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        super.accept(throwable);
                                        dismissLoading();
                                        showToast(R.string.remove_device_failed);
                                    }
                                });
                        addDisposable(d);
                    }
                }
            }
        };

        ownedItemAdapter = new DeviceItemAdapter(ownedDevices, callback, groupId, dsn);
        sharedItemAdapter = new DeviceItemAdapter(sharedDevices, callback, groupId, dsn);
        listViewShared.setAdapter(sharedItemAdapter);
        sharedItemAdapter.notifyDataSetChanged();
        listViewOwned.setAdapter(ownedItemAdapter);
        ownedItemAdapter.notifyDataSetChanged();

        // The shared-devices header is hidden when there are no shared devices. When both lists
        // are empty, the empty-state layout replaces the scroll view.
        if (sharedDevices.size() == 0) {
            tvReceivedSharedDevices.setVisibility(View.GONE);
        }

        if (ownedDevices.size() == 0 && sharedDevices.size() == 0) {
            llGroupNoDevices.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * A checked key is added only if it is not already present, and an unchecked key loses its
     * first matching entry. The button is then enabled only while at least one key remains.
     * Example: with [5, 7], unchecking 5 leaves [7] and the button stays enabled; unchecking 7
     * leaves [] and the button is disabled and greyed.
     */
    private void addOrRemoveDevice(int key, boolean isChecked) {
        if (isChecked) {
            boolean isFind = false;
            for (Integer i : checkedDevicesKey) {
                if (i == key) {
                    isFind = true;
                    break;
                }
            }

            if (!isFind) {
                checkedDevicesKey.add(key);
            }
        } else {
            for (Integer i : checkedDevicesKey) {
                if (i == key) {
                    // remove(Integer) removes by value, not by index. The break right after it
                    // stops the loop from iterating over the list once it has been modified.
                    checkedDevicesKey.remove(i);
                    break;
                }
            }
        }

        if (checkedDevicesKey.size() == 0) {
            tvRight.setEnabled(false);
            tvRight.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            tvRight.setEnabled(true);
            tvRight.setTextColor(getResources().getColor(R.color.color_333333));
        }
    }

    /**
     * Acts only in create mode with at least one checked key. It passes the key list, the pid and
     * a display name to CreateGroupSettingNameActivity.
     */
    @OnClick(R.id.tv_right)
    void handleNext() {
        if (!isGroup) {
            if (checkedDevicesKey.size() == 0) {
                return;
            }

            Intent intent = new Intent(this, CreateGroupSettingNameActivity.class);
            // The cast selects the Serializable overload of putExtra; the list is an ArrayList,
            // which is Serializable.
            intent.putExtra("checkedDevices", (Serializable) checkedDevicesKey);

            // The name comes from the first checked key, searching owned devices first and then
            // shared ones. A fixed fallback label is used when neither search yields a name.
            deviceName = null;
            for (LarkDevice device : ownedDevices) {
                if (device.getKey() == checkedDevicesKey.get(0)) {
                    deviceName = device.getProduct_name();
                }
            }
            if (TextUtils.isEmpty(deviceName)) {
                for (LarkDevice device : sharedDevices) {
                    if (device.getKey() == checkedDevicesKey.get(0)) {
                        deviceName = device.getProduct_name();
                    }
                }
            }
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = "设备名称";
            }

            intent.putExtra("deviceName", deviceName);
            intent.putExtra("pid", pid);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_group_add_1;
    }
}
