/*
 * Pairs an AylaSchedule with its actions and formats the schedule's daily start and end times as
 * short labels for display. Both labels return an empty string until a schedule is set.
 */
package com.dravitra.larkapp.device.beans;

import android.text.TextUtils;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;

import java.io.Serializable;

public class TimingData implements Serializable {
    //定时数据包含了，设置 和  动作 ，在使用时需要分开
    private AylaSchedule schedule;
    private AylaScheduleAction[] actions;

    public AylaSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(AylaSchedule schedule) {
        this.schedule = schedule;
    }

    public AylaScheduleAction[] getActions() {
        return actions;
    }

    public void setActions(AylaScheduleAction[] actions) {
        this.actions = actions;
    }

    //时间间隔
    public String getScheduleTimeLabel() {
        if (schedule == null) {
            return "";
        }
        // A null or empty end time gives only the start label. Otherwise, for "08:30:00" and
        // "18:00:00" the result is "08:30  -  18:00".
        if (!TextUtils.isEmpty(schedule.getEndTimeEachDay())) {
            return schedule.getStartTimeEachDay().substring(0, 5) + "  -  " + schedule.getEndTimeEachDay().substring(0, 5);
        } else {
            return schedule.getStartTimeEachDay().substring(0, 5);
        }
    }

    public String getScheduleStartTimeLabel() {
        if (schedule == null) {
            return "";
        }
        // substring(0, 5) keeps the hour and minute part, so "07:05:00" becomes "07:05"; a start
        // time shorter than five characters would throw.
        return schedule.getStartTimeEachDay().substring(0, 5);
    }

}
