/*
 * Edits a cyclic device timer, which is a daily start and end time, an open duration, a close
 * duration and a set of weekdays, and hands it to the presenter to create or update a schedule.
 * refreshUI relies on initDefault having already read dsn and any existing TimingData. It fills
 * the form from that data, wires the inline time picker and builds one shared popup that edits
 * both durations. Both the picker and the popup write into shared fields, steered by timeType and
 * popupType. save validates those fields and calls the presenter, which answers through
 * optionSuccess or optionFailed.
 */
package com.dravitra.larkapp.refactor.device.timer;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.device.beans.TimingData;
import com.dravitra.larkapp.refactor.device.DeviceRelevantActivity;
import com.dravitra.larkapp.widget.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;

public class CycleTimerAddActivity extends DeviceRelevantActivity<TimerAddPresenter> implements TimerAddView {

    @BindView(R.id.timePickerView)
    TimePickerView timePickerView;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_open_duration)
    TextView tvOpenDuration;
    @BindView(R.id.tv_close_duration)
    TextView tvCloseDuration;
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
    @BindView(R.id.ll_start_time)
    LinearLayout llStartTime;
    @BindView(R.id.ll_end_time)
    LinearLayout llEndTime;
    @BindView(R.id.tv_start_time_tag)
    TextView tvStartTimeTag;
    @BindView(R.id.tv_end_time_tag)
    TextView tvEndTimeTag;
    /**
     * Kept in the colon-separated form that Utils.transferTimeFormat returns or the schedule
     * holds. The labels show only the first five characters, and save converts these full strings
     * to seconds.
     */
    private String startTime;
    private String endTime;
    private PopupWindow mPopupWindow;
    private int timeType; // 0 -> startTime, 1 -> endTime
    private int popupType; // 0 -> openDuration, 1 -> closeDuration
    /**
     * Both durations are in seconds, and 0 means not set; save refuses to continue while either
     * one is 0.
     */
    private int openDuration;
    private int closeDuration;
    private TextView popupTitle;
    private TimePickerView popupTimePickerView;
    /**
     * Passed unchanged to every presenter call, so it is read only from the intent.
     */
    private String dsn;
    /**
     * When this is null, save creates a new schedule; otherwise it updates this one under its
     * existing name.
     */
    private TimingData timingData;

    @Override
    protected void initDefault() {
        dsn = getIntent().getStringExtra("dsn");
        timingData = (TimingData) getIntent().getSerializableExtra("timer");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_loop_timing;
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // An empty StateListDrawable removes the default check indicator, so each weekday box
        // shows only its own background and text.
        week1.setButtonDrawable(new StateListDrawable());
        week2.setButtonDrawable(new StateListDrawable());
        week3.setButtonDrawable(new StateListDrawable());
        week4.setButtonDrawable(new StateListDrawable());
        week5.setButtonDrawable(new StateListDrawable());
        week6.setButtonDrawable(new StateListDrawable());
        week7.setButtonDrawable(new StateListDrawable());


        // One picker edits either time. timeType starts at 0, so turning it before any row is
        // tapped changes the start time.
        timePickerView.setOnValueChangedListener(new TimePickerView.OnValueChangedListener() {
            @Override
            public void onValueChange(TimePickerView view, int newHour, int newMinute) {
                if (timeType == 0) {
                    startTime = Utils.transferTimeFormat(newHour, newMinute);
                    tvStartTime.setText(startTime.substring(0, 5));
                } else {
                    endTime = Utils.transferTimeFormat(newHour, newMinute);
                    tvEndTime.setText(endTime.substring(0, 5));
                }
            }
        });


        if (timingData != null) {
            AylaSchedule aylaSchedule = timingData.getSchedule();
            if (!TextUtils.isEmpty(aylaSchedule.getStartTimeEachDay())) {
                startTime = aylaSchedule.getStartTimeEachDay();
                tvStartTime.setText(startTime.substring(0, 5));
                String[] timeArray = startTime.split(":");
                // Only the start time is loaded into the picker, matching the initial timeType of
                // 0.
                timePickerView.setHour(Integer.parseInt(timeArray[0]));
                timePickerView.setMinute(Integer.parseInt(timeArray[1]));
            }
            if (!TextUtils.isEmpty(aylaSchedule.getEndTimeEachDay())) {
                endTime = aylaSchedule.getEndTimeEachDay();
                tvEndTime.setText(endTime.substring(0, 5));
            }
            // The schedule stores the duration and the interval, and the close time is their
            // difference. For example, duration 600 and interval 1800 give 1200 seconds closed,
            // and save sends 600 and 600 + 1200 = 1800 back.
            openDuration = aylaSchedule.getDuration();
            tvOpenDuration.setText(parseTime(openDuration));
            closeDuration = aylaSchedule.getInterval() - openDuration;
            tvCloseDuration.setText(parseTime(closeDuration));
            int[] daysOfWeek = aylaSchedule.getDaysOfWeek();
            if (daysOfWeek != null && daysOfWeek.length > 0) {
                // The Calendar day constants map onto the boxes with week1 as Monday through week6
                // as Saturday and week7 as Sunday. Values outside that range match no case and are
                // ignored.
                for (int i = 0; i < daysOfWeek.length; i++) {
                    switch (daysOfWeek[i]) {
                        case Calendar.SUNDAY:
                            week7.setChecked(true);
                            break;
                        case Calendar.MONDAY:
                            week1.setChecked(true);
                            break;
                        case Calendar.TUESDAY:
                            week2.setChecked(true);
                            break;
                        case Calendar.WEDNESDAY:
                            week3.setChecked(true);
                            break;
                        case Calendar.THURSDAY:
                            week4.setChecked(true);
                            break;
                        case Calendar.FRIDAY:
                            week5.setChecked(true);
                            break;
                        case Calendar.SATURDAY:
                            week6.setChecked(true);
                            break;
                    }
                }
            }
        }
        // This must run before either duration row is clicked, because those handlers use
        // mPopupWindow and popupTitle.
        createPopupWindow();
    }

    /**
     * Builds the single popup used for both durations. Its Save button converts the picked hours
     * and minutes to seconds and stores them in the field chosen by popupType, then closes the
     * popup.
     */
    public void createPopupWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_countdown_setting, null);
        popupTimePickerView = popupView.findViewById(R.id.timer_picker);
        popupView.findViewById(R.id.tv_task_message).setVisibility(View.GONE);
        popupTitle = popupView.findViewById(R.id.tv_countdown_close);
        popupView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, 1 h 15 min gives 4500 seconds, and parseTime shows that value as 1
                // hour and 15 minutes.
                int seconds = popupTimePickerView.getHour() * 3600 + popupTimePickerView.getMinute() * 60;
                String tempString = parseTime(popupTimePickerView.getHour() * 3600 + popupTimePickerView.getMinute() * 60);
                if (popupType == 0) {
                    tvOpenDuration.setText(tempString);
                    openDuration = seconds;
                } else {
                    tvCloseDuration.setText(tempString);
                    closeDuration = seconds;
                }
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable paired with outside-touchable lets a tap outside the popup dismiss
        // it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void optionSuccess() {
        showToast(getString(R.string.save_success));
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void optionFailed() {
        showToast(getString(R.string.save_failed));
    }

    @OnClick(R.id.rl_open)
    void setOpenDuration() {
        // Sets the target and title before showing, because the popup's Save handler reads
        // popupType when it is clicked.
        popupType = 0;
        popupTitle.setText(getResources().getString(R.string.open_duration));
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @OnClick(R.id.rl_close)
    void setCloseDuration() {
        popupType = 1;
        popupTitle.setText(getResources().getString(R.string.close_duration));
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @OnClick(R.id.ll_start_time)
    void editStartTime() {
        //设置开始时间
        llStartTime.setBackgroundColor(getResources().getColor(R.color.color_default));
        llEndTime.setBackgroundColor(getResources().getColor(R.color.color_default_dark));
        tvStartTime.setTextColor(getResources().getColor(R.color.grey_white_1000));
        tvStartTimeTag.setTextColor(getResources().getColor(R.color.grey_white_1000));
        tvEndTime.setTextColor(getResources().getColor(R.color.color_white_half));
        tvEndTimeTag.setTextColor(getResources().getColor(R.color.color_white_half));
        timeType = 0;
        // Syncs the picker only when the label holds a time. A label containing "--" is not
        // parsed, since splitting it would not yield numbers.
        if (!tvStartTime.getText().toString().contains("--")) {
            String[] timeArray = tvStartTime.getText().toString().split(":");
            timePickerView.setHour(Integer.parseInt(timeArray[0]));
            timePickerView.setMinute(Integer.parseInt(timeArray[1]));
        }
    }

    @OnClick(R.id.ll_end_time)
    void editEndTime() {
        //设置结束时间
        llStartTime.setBackgroundColor(getResources().getColor(R.color.color_default_dark));
        llEndTime.setBackgroundColor(getResources().getColor(R.color.color_default));
        tvStartTime.setTextColor(getResources().getColor(R.color.color_white_half));
        tvStartTimeTag.setTextColor(getResources().getColor(R.color.color_white_half));
        tvEndTime.setTextColor(getResources().getColor(R.color.grey_white_1000));
        tvEndTimeTag.setTextColor(getResources().getColor(R.color.grey_white_1000));
        timeType = 1;
        if (!tvEndTime.getText().toString().contains("--")) {
            String[] timeArray = tvEndTime.getText().toString().split(":");
            timePickerView.setHour(Integer.parseInt(timeArray[0]));
            timePickerView.setMinute(Integer.parseInt(timeArray[1]));
        }
    }

    /**
     * Checks run in order, and each one stops at its first error. The order is a repeat-click
     * guard, then both times set, then start strictly before end, then both durations nonzero.
     */
    @OnClick(R.id.tv_right)
    void save() {
        if (Utils.isRepeatClick()) {
            return;
        }

        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            showError(getString(R.string.setting_time_tips));
            return;
        }
        // The times are compared as seconds within one day, so a window that crosses midnight,
        // such as 22:00 to 02:00, is rejected.
        if (Utils.transferTime2Seconds(startTime) >= Utils.transferTime2Seconds(endTime)) {
            showError(getString(R.string.end_time_greater));
            return;
        }

        if (openDuration == 0 || closeDuration == 0) {
            showError(getString(R.string.setting_duration_tips));
            return;
        }

        // Sunday is added first so the list follows Calendar order. For example, checking Monday
        // and Friday gives [MONDAY, FRIDAY], which is [2, 6]. If no box is checked, an empty array
        // is sent.
        ArrayList<Integer> daysOfWeek = new ArrayList<>();
        if (week7.isChecked()) {
            daysOfWeek.add(Calendar.SUNDAY);
        }
        if (week1.isChecked()) {
            daysOfWeek.add(Calendar.MONDAY);
        }
        if (week2.isChecked()) {
            daysOfWeek.add(Calendar.TUESDAY);
        }
        if (week3.isChecked()) {
            daysOfWeek.add(Calendar.WEDNESDAY);
        }
        if (week4.isChecked()) {
            daysOfWeek.add(Calendar.THURSDAY);
        }
        if (week5.isChecked()) {
            daysOfWeek.add(Calendar.FRIDAY);
        }
        if (week6.isChecked()) {
            daysOfWeek.add(Calendar.SATURDAY);
        }
        int[] repeatDays = new int[daysOfWeek.size()];
        if (daysOfWeek.size() > 0) {
            for (int i = 0; i < daysOfWeek.size(); i++) {
                repeatDays[i] = daysOfWeek.get(i);
            }
        }
        if (timingData != null) {
            // The interval sent is the open plus the close duration, which reverses the split made
            // in refreshUI.
            mPresenter.updateLooperSchedule(dsn, startTime, endTime, openDuration,openDuration + closeDuration, repeatDays, timingData.getSchedule().getName());
        } else {
            mPresenter.createLooperSchedule(dsn, startTime, endTime, openDuration, openDuration + closeDuration, repeatDays);
        }
    }

    /**
     * Formats seconds as hours and minutes and drops any remaining seconds. The hour part is left
     * out when it is 0. For example, 5400 gives "1" + hour + " 30" + minute, 1800 gives "30" +
     * minute, and 59 gives "0" + minute.
     */
    private String parseTime(int time) {
        int hour = time / 3600;
        int minute = (time - hour * 3600) / 60;
        StringBuilder sb = new StringBuilder();
        if (hour != 0) {
            sb.append(hour).append(getResources().getString(R.string.hour)).append(" ");
        }
        sb.append(minute).append(getResources().getString(R.string.minute));
        return sb.toString();
    }
}
