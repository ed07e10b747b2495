package com.dravitra.larkapp.refactor.device.timer.beans;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.peltebex.larksdkcommon.config.TimerModeBean;

/**
 * One scene mode in the timer editor's mode list, with its selection state. TimerModeAdapter
 * registers a layout for item type 1 only.
 */
public class MultiTimerModeItemEntity implements MultiItemEntity {

    private TimerModeBean timerModeBean;
    private boolean selected;

    public MultiTimerModeItemEntity(TimerModeBean timerModeBean) {
        this.timerModeBean = timerModeBean;
    }

    public int getId() {
        return timerModeBean.getId();
    }

    public TimerModeBean.NameBean getName() {
        return timerModeBean.getName();
    }

    /**
     * Relative to the product folder products/<pid>/.
     */
    public String getImageUrl() {
        return timerModeBean.getImageUrl();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
