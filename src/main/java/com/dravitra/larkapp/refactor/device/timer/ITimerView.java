/*
 * Callbacks a timer-list presenter makes on its view: showing the loaded timers, and reporting by
 * schedule name whether enabling, disabling or deleting a schedule succeeded.
 */
package com.dravitra.larkapp.refactor.device.timer;

import com.peltebex.base.ui.base.MvpView;
import com.dravitra.larkapp.device.beans.TimingData;

import java.util.List;

public interface ITimerView extends MvpView {
    void showTimerList(List<TimingData> data);

    void updateScheduleActiveFailed(String scheduleName);

    void updateScheduleActiveSuccess(String scheduleName, boolean active);

    void deleteScheduleSuccess(String scheduleName);

    void deleteScheduleActiveFailed(String scheduleName);
}
