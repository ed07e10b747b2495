/*
 * Screen for creating or editing one daily device timer, made of a time, a set of weekdays, an
 * on/off switch and an optional scene mode. initDefault reads the device, the existing timer
 * (absent when adding) and the action name from the intent. refreshUI then loads the mode list
 * from the product's device.json and, for an edit, copies the stored schedule into the controls.
 * Tapping a mode card updates the shared fixed_Scene, working_Mode and customizePropertyName
 * fields. save turns the controls into schedule actions and hands them to TimerAddPresenter, which
 * reports back through optionSuccess or optionFailed.
 */
package com.dravitra.larkapp.refactor.device.timer;

import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltebex.larksdkcommon.config.LarkH5VersionInfo;
import com.peltebex.larksdkcommon.config.TimerModeBean;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.device.LarkDeviceUtils;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.device.beans.TimingData;
import com.dravitra.larkapp.refactor.device.DeviceRelevantActivity;
import com.dravitra.larkapp.refactor.device.timer.adapter.TimerModeAdapter;
import com.dravitra.larkapp.refactor.device.timer.beans.MultiTimerModeItemEntity;
import com.dravitra.larkapp.widget.TimePickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the shared listener for the seven weekday checkboxes; the on/off switch gets its own
 * listener in refreshUI.
 */
public class NormalTimerAddActivity extends DeviceRelevantActivity<TimerAddPresenter> implements TimerAddView, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.timePickerView)
    TimePickerView timePickerView;
    @BindView(R.id.week_1)
    CheckBox week1;
    @BindView(R.id.week_2)
    CheckBox week2;
    @BindView(R.id.week_3)
    CheckBox week3;
    @BindView(R.id.week_4)
    CheckBox week4;
    @BindView(R.id.week_5)
    CheckBox week5;
    @BindView(R.id.week_6)
    CheckBox week6;
    @BindView(R.id.week_7)
    CheckBox week7;
    @BindView(R.id.on_off)
    SwitchCompat onOff;
    @BindView(R.id.ll_timmer_mode)
    LinearLayout llTimerMode;
    @BindView(R.id.rv_timming_mode)
    RecyclerView rvTimmingMode;

    private String dsn;
    /**
     * Existing timer being edited; null means a new timer is being added, which decides both
     * update-versus-create in save and the message shown by optionFailed.
     */
    private TimingData timingData;
    /**
     * Property name for the on/off action that save builds; createNormalSchedule also receives it
     * separately.
     */
    private String actionName;
    private String schPredicate;
    private String pid;

    TimerModeAdapter timerModeAdapter;
    /**
     * Mode cards built from device.json; the adapter holds this same list, so selection changes
     * made here show after notifyDataSetChanged.
     */
    List<MultiTimerModeItemEntity> list = new ArrayList<>();
    /**
     * Scene state sent by save; a null or empty fixed_Scene means no scene is chosen, and save
     * then sends only the on/off action.
     */
    String working_Mode;
    String fixed_Scene;
    String customizePropertyName;

    /**
     * Index of the mode card matched from a stored Fixed_Scene action, used to scroll that card
     * into view.
     */
    int position;

    @Override
    protected void initDefault() {
        dsn = this.getIntent().getStringExtra("dsn");
        timingData = (TimingData) this.getIntent().getSerializableExtra("timer");
        actionName = this.getIntent().getStringExtra("actionName");
        schPredicate = getIntent().getStringExtra("schPredicate");
        pid = this.getIntent().getStringExtra("pid");
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // Must run before the stored actions are read below, because matching a stored Fixed_Scene
        // walks list and calls notifyDataSetChanged on timerModeAdapter.
        initRecycleView();

        // An empty StateListDrawable removes the checkbox mark, so only the text colour shows
        // whether a day is picked.
        week1.setButtonDrawable(new StateListDrawable());
        week2.setButtonDrawable(new StateListDrawable());
        week3.setButtonDrawable(new StateListDrawable());
        week4.setButtonDrawable(new StateListDrawable());
        week5.setButtonDrawable(new StateListDrawable());
        week6.setButtonDrawable(new StateListDrawable());
        week7.setButtonDrawable(new StateListDrawable());

        // The listener is attached before the saved days are restored, so restoring a day also
        // runs onCheckedChanged.
        week1.setOnCheckedChangeListener(this);
        week2.setOnCheckedChangeListener(this);
        week3.setOnCheckedChangeListener(this);
        week4.setOnCheckedChangeListener(this);
        week5.setOnCheckedChangeListener(this);
        week6.setOnCheckedChangeListener(this);
        week7.setOnCheckedChangeListener(this);
        if (timingData != null) {
            AylaSchedule schedule = timingData.getSchedule();
            String startTimeEachDay = schedule.getStartTimeEachDay();
            if (startTimeEachDay != null) {
                // Hour and minute are the first two colon-separated parts, e.g. "07:30:00" gives
                // hour 7 and minute 30; fewer than two parts or non-digit parts make the index or
                // parseInt throw.
                String[] split = startTimeEachDay.split(":");
                timePickerView.setHour(Integer.parseInt(split[0]));
                timePickerView.setMinute(Integer.parseInt(split[1]));
            }
            int[] daysOfWeek = schedule.getDaysOfWeek();
            if (daysOfWeek != null && daysOfWeek.length > 0) {
                for (int i = 0; i < daysOfWeek.length; i++) {
                    // Calendar numbers Sunday 1 to Saturday 7, while the boxes start at Monday:
                    // week1 is Monday (2) and week7 is Sunday (1).
                    switch (daysOfWeek[i]) {
                        case Calendar.SUNDAY:
                            week7.setChecked(true);
                            week7.setTextColor(getResources().getColor(R.color.color_ffffff));
                            break;
                        case Calendar.MONDAY:
                            week1.setChecked(true);
                            week1.setTextColor(getResources().getColor(R.color.color_ffffff));
                            break;
                        case Calendar.TUESDAY:
                            week2.setChecked(true);
                            week2.setTextColor(getResources().getColor(R.color.color_ffffff));
                            break;
                        case Calendar.WEDNESDAY:
                            week3.setChecked(true);
                            week3.setTextColor(getResources().getColor(R.color.color_ffffff));
                            break;
                        case Calendar.THURSDAY:
                            week4.setChecked(true);
                            week4.setTextColor(getResources().getColor(R.color.color_ffffff));
                            break;
                        case Calendar.FRIDAY:
                            week5.setChecked(true);
                            week5.setTextColor(getResources().getColor(R.color.color_ffffff));
                            break;
                        case Calendar.SATURDAY:
                            week6.setChecked(true);
                            week6.setTextColor(getResources().getColor(R.color.color_ffffff));
                            break;
                    }
                }
            }

            AylaScheduleAction[] actions = timingData.getActions();
            getActionsValue(actions);

        } else {
            // A new timer starts switched off with the mode row hidden.
            onOff.setChecked(false);
            llTimerMode.setVisibility(View.INVISIBLE);

        }
        // Attached only after the stored actions are applied, so restoring the switch does not run
        // it; afterwards the mode row follows the switch but stays hidden while there are no
        // modes.
        onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (list != null && list.size() > 0) {
                    llTimerMode.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                } else {
                    llTimerMode.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    /**
     * Switch_Control sets the switch from its value ("1" means on), Fixed_Scene turns the switch
     * on and selects the matching card, and Working_Mode is kept for the next save. Actions apply
     * in array order, so a later Switch_Control can turn the switch off again after a Fixed_Scene.
     */
    private void getActionsValue(AylaScheduleAction[] actions) {
        if (actions != null && actions.length > 0) {
            for (AylaScheduleAction action : actions) {
                if (action.getName().equals("Switch_Control")) {
                    if (action.getValue() != null && action.getValue().equals("1")) {
                        onOff.setChecked(true);
                    } else {
                        onOff.setChecked(false);
                    }

                } else if (action.getName().equals("Fixed_Scene")) {
                    onOff.setChecked(true);
                    if (action.getValue() != null) {
                        fixed_Scene = action.getValue();
                        // Selects only the card whose id equals the scene number, e.g. value "6"
                        // selects the card with id 6 and sets customizePropertyName to Jump_Scene;
                        // a value that is not a number makes Integer.valueOf throw
                        // NumberFormatException.
                        for (int i = 0; i < list.size(); i++) {
                            MultiTimerModeItemEntity item = list.get(i);
                            if (item.getId() == Integer.valueOf(fixed_Scene)) {
                                item.setSelected(true);
                                customizePropertyName = getCustomizePropertyName(item.getId());
                                position = i;
                                rvTimmingMode.scrollToPosition(position);
                            } else {
                                item.setSelected(false);
                            }
                        }
                        timerModeAdapter.notifyDataSetChanged();
                    }

                } else if (action.getName().equals("Working_Mode")) {
                    if (action.getValue() != null) {
                        working_Mode = action.getValue();
                    }
                }

            }
            // The mode row is shown only when the switch ended up on and at least one mode exists;
            // otherwise it keeps its earlier visibility.
            if (onOff.isChecked() && list != null && list.size() > 0) {
                llTimerMode.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the horizontal mode strip from products/<pid>/device.json under the app's external
     * files directory; if the parsed info is null or has no timer_bind_model_def, the list stays
     * empty and the mode row never shows.
     */
    private void initRecycleView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvTimmingMode.setLayoutManager(linearLayoutManager);
        // Arguments are right then left, so each card gets 16 px on the right and 11 px on the
        // left.
        rvTimmingMode.addItemDecoration(new SpacesItemDecoration(16, 11));

        String productsDir = new File(PathUtils.getExternalAppFilesPath() + File.separator + "products").getAbsolutePath();
        String devicePath = productsDir + "/" + pid + "/device.json";

        LarkH5VersionInfo larkH5VersionInfo = GsonUtils.fromJson(FileIOUtils.readFile2String(devicePath), LarkH5VersionInfo.class);
        if (larkH5VersionInfo != null && larkH5VersionInfo.getTimer_bind_model_def() != null) {
            for (TimerModeBean timerModeBean : larkH5VersionInfo.getTimer_bind_model_def()) {
                MultiTimerModeItemEntity multiTimerModeItemEntity = new MultiTimerModeItemEntity(timerModeBean);
                list.add(multiTimerModeItemEntity);
            }
        }


        timerModeAdapter = new TimerModeAdapter(list, productsDir + "/" + pid + "/");
        timerModeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a card toggles it and clears every other card, so at most one mode is
                // selected. E.g. selecting id 5 sets fixed_Scene "5", working_Mode "7" (id plus 2)
                // and customizePropertyName Breath_Scene; tapping it again clears all three to
                // empty strings.
                for (int i = 0; i < list.size(); i++) {
                    MultiTimerModeItemEntity item = list.get(i);
                    if (position == i) {
                        item.setSelected(!item.isSelected());
                        if (item.isSelected()) {
                            fixed_Scene = item.getId() + "";
                            working_Mode = (item.getId() + 2) + "";
                            customizePropertyName = getCustomizePropertyName(item.getId());
                        } else {
                            fixed_Scene = "";
                            working_Mode = "";
                            customizePropertyName = "";
                        }

                    } else {
                        item.setSelected(false);
                    }
                }
                timerModeAdapter.notifyDataSetChanged();
            }
        });
        rvTimmingMode.setAdapter(timerModeAdapter);
    }


    /**
     * Collects the picked time and days, then either updates the existing schedule under its
     * current name or creates a new one.
     */
    @OnClick(R.id.tv_right)
    void save() {
        String time = Utils.transferTimeFormat(timePickerView.getHour(), timePickerView.getMinute());
        // Days are added in Calendar order from Sunday to Saturday, e.g. Monday and Friday checked
        // gives [2, 6]; with no box checked the array is empty and is still sent.
        ArrayList<Integer> days = new ArrayList<>();
        if (week7.isChecked()) {
            days.add(Calendar.SUNDAY);
        }
        if (week1.isChecked()) {
            days.add(Calendar.MONDAY);
        }
        if (week2.isChecked()) {
            days.add(Calendar.TUESDAY);
        }
        if (week3.isChecked()) {
            days.add(Calendar.WEDNESDAY);
        }
        if (week4.isChecked()) {
            days.add(Calendar.THURSDAY);
        }
        if (week5.isChecked()) {
            days.add(Calendar.FRIDAY);
        }
        if (week6.isChecked()) {
            days.add(Calendar.SATURDAY);
        }

        int[] daysIntArr = new int[days.size()];
        if (days.size() > 0) {
            for (int i = 0; i < days.size(); i++) {
                daysIntArr[i] = days.get(i);
            }
        }

        AylaScheduleAction[] actions = null;
        // The on/off action carries "1" or "0" as a boolean action on actionName.
        AylaScheduleAction onOffAction = LarkDeviceUtils.getAction("boolean", actionName, onOff.isChecked() ? "1" : "0");

        // Scene actions go out only when the switch is on and a scene is selected; otherwise the
        // schedule carries the on/off action alone. With a scene the order is on/off,
        // Working_Mode, Fixed_Scene.
        if (!onOff.isChecked() || TextUtils.isEmpty(fixed_Scene)) {
            actions = new AylaScheduleAction[1];
            actions[0] = onOffAction;
        } else {
            actions = new AylaScheduleAction[3];
            actions[0] = onOffAction;
            actions[1] = LarkDeviceUtils.getAction("integer", "Working_Mode", working_Mode);
            actions[2] = LarkDeviceUtils.getAction("integer", "Fixed_Scene", fixed_Scene);
        }

        if (timingData != null) {
            mPresenter.updateSchedule(dsn, time, daysIntArr, timingData.getSchedule().getName(), actions);
        } else {
            mPresenter.createNormalSchedule(dsn, schPredicate, actions, actionName, time, daysIntArr, onOff.isChecked());
        }

    }

    /**
     * 获取当前定制模式
     */
    private String getCustomizeMode() {
        // Reads the device's current value of the property chosen by customizePropertyName;
        // returns null when the device is unknown or has no property by that name.
        AylaDevice device = LarkDeviceManager.getDevice(dsn);
        if (device == null)
            return null;

        AylaProperty property = device.getProperty(customizePropertyName);
        return property != null ? (String) property.getValue() : null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_timing_setting;
    }

    @Override
    public void optionSuccess() {
        showToast(getString(R.string.save_success));
        // On success the calling screen receives RESULT_OK and this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void optionFailed() {
        // The failure message depends on whether a timer was being added or edited.
        if (timingData == null)
            showToast(getString(R.string.add_timer_failed));
        else
            showToast(getString(R.string.save_failed));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The sender is compared by identity; each box gets color_ffffff when checked and
        // color_999999 otherwise.
        if (buttonView == week7) {
            week7.setTextColor(isChecked ? getResources().getColor(R.color.color_ffffff) : getResources().getColor(R.color.color_999999));
        } else if (buttonView == week1) {
            week1.setTextColor(isChecked ? getResources().getColor(R.color.color_ffffff) : getResources().getColor(R.color.color_999999));
        } else if (buttonView == week2) {
            week2.setTextColor(isChecked ? getResources().getColor(R.color.color_ffffff) : getResources().getColor(R.color.color_999999));
        } else if (buttonView == week3) {
            week3.setTextColor(isChecked ? getResources().getColor(R.color.color_ffffff) : getResources().getColor(R.color.color_999999));
        } else if (buttonView == week4) {
            week4.setTextColor(isChecked ? getResources().getColor(R.color.color_ffffff) : getResources().getColor(R.color.color_999999));
        } else if (buttonView == week5) {
            week5.setTextColor(isChecked ? getResources().getColor(R.color.color_ffffff) : getResources().getColor(R.color.color_999999));
        } else if (buttonView == week6) {
            week6.setTextColor(isChecked ? getResources().getColor(R.color.color_ffffff) : getResources().getColor(R.color.color_999999));
        }
    }


    /**
     * Gives each card fixed pixel gaps on the left and right, with no density conversion, and zero
     * bottom space.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int rightSpace;
        private int leftSpace;

        public SpacesItemDecoration(int rightSpace, int leftSpace) {
            this.rightSpace = rightSpace;
            this.leftSpace = leftSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = leftSpace;
            outRect.right = rightSpace;
            outRect.bottom = 0;
            // Top is set only for the first item, but RecyclerView clears outRect before asking
            // each decoration, so other items also get zero top.
            if (parent.getChildPosition(view) == 0) {
                outRect.top = 0;
            }
        }
    }


    /**
     * Maps scene ids 5 to 8 to the device property name read by getCustomizeMode; any other id
     * gives an empty name.
     */
    private String getCustomizePropertyName(int id) {
        switch (id) {
            case 5:
                return "Breath_Scene";
            case 6:
                return "Jump_Scene";
            case 7:
                return "Flash_Scene";
            case 8:
                return "Grad_Scene";

        }
        return "";
    }

    private void initWeekList() {


    }
}
