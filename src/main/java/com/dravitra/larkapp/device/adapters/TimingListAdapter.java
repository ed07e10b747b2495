/*
 * A RecyclerView adapter that turns a list of TimingData schedules into rows. Each row shows a
 * time, an action summary, an optional scene mode, a weekday list and an active switch. The type
 * field picks one of two ways to read a schedule's actions. Type 0 treats them as single switch or
 * scene settings shown with a start time. Any other type treats the first two actions as the
 * on/off phases of a repeating cycle. The context captured in onCreateViewHolder is used by the
 * binding helpers. Clicks, long-clicks and switch changes are passed to OnItemTouchListener with
 * the bound position.
 */
package com.dravitra.larkapp.device.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.beans.TimingData;
import com.dravitra.larkapp.refactor.Controller;

import java.util.Calendar;
import java.util.List;

public class TimingListAdapter extends RecyclerView.Adapter<TimingListAdapter.TimingListHolder> {
    /**
     * Kept by reference, not copied. Changes the caller makes show up here once the adapter is
     * notified.
     */
    private List<TimingData> dataSource;
    private OnItemTouchListener listener;
    /**
     * 0 selects the start-time and per-action layout. Any other value selects the cycle layout
     * with phase durations.
     */
    private int type;
    /**
     * Set only in onCreateViewHolder. onBindViewHolder, parseTime and the string lookups depend on
     * it, which works because RecyclerView always creates a holder before binding it.
     */
    private Context context;

    public TimingListAdapter(List<TimingData> dataSource, OnItemTouchListener listener, int type) {
        this.dataSource = dataSource;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default, so every row shares the single item_timing_list view type.
        return super.getItemViewType(position);
    }

    @Override
    public TimingListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new TimingListHolder(LayoutInflater.from(context).inflate(R.layout.item_timing_list, null));
    }

    @Override
    public void onBindViewHolder(TimingListHolder holder, final int position) {
        TimingData timingData = dataSource.get(position);
        AylaSchedule aylaSchedule = timingData.getSchedule();

        if (type == 0) {
            holder.tvTime.setText(timingData.getScheduleStartTimeLabel());
        } else {
            holder.tvTime.setText(timingData.getScheduleTimeLabel());
        }
        // A schedule with a null or empty action array shows "--" as its action.
        if (timingData.getActions() != null && timingData.getActions().length > 0) {
            if (type == 0) {
                // The mode and action texts are cleared first because holders are recycled. Without
                // this, a row with no Fixed_Scene or Switch_Control action would show the previous
                // row's text.
                holder.tvMode.setText("");
                holder.tvAction.setText("");
                for (AylaScheduleAction action : timingData.getActions()) {
                    // Each matching action overwrites tvAction, so the last Switch_Control action
                    // wins. The value "1" means opened, and any other value means closed.
                    if (action.getName().equals("Switch_Control")) {
                        if (action.getValue().equals("1")) {
                            holder.tvAction.setText(context.getResources().getString(R.string.outlet_was_opened));
                        } else {
                            holder.tvAction.setText(context.getResources().getString(R.string.outlet_was_closed));
                        }
                    } else if (action.getName().equals("Fixed_Scene")) {
                        // The label prefix follows the current language. getMode gives an empty
                        // name for values outside "1" to "8".
                        holder.tvMode.setText(Controller.currentIsChinese() ? "模式：" + getMode(action.getValue()) : "Mode:" + getMode(action.getValue()));
                    }
                }
            } else {
                // The first phase lasts the schedule duration, and the second lasts interval minus
                // duration. For example, duration 1800 and interval 5400 give "opened：30min
                // closed：1h 30min", using the hour and minute strings.
                AylaScheduleAction action = timingData.getActions()[0];
                StringBuilder stringBuilder = new StringBuilder();
                if (action.getValue().equals("1")) {
                    stringBuilder.append(context.getResources().getString(R.string.outlet_was_opened));
                } else {
                    stringBuilder.append(context.getResources().getString(R.string.outlet_was_closed));
                }
                stringBuilder.append("：");
                stringBuilder.append(parseTime(aylaSchedule.getDuration()));
                if (timingData.getActions().length >= 2) {
                    stringBuilder.append("    ");
                    if (timingData.getActions()[1].getValue().equals("1")) {
                        stringBuilder.append(context.getResources().getString(R.string.outlet_was_opened));
                    } else {
                        stringBuilder.append(context.getResources().getString(R.string.outlet_was_closed));
                    }
                    stringBuilder.append("：");
                    stringBuilder.append(parseTime(aylaSchedule.getInterval() - aylaSchedule.getDuration()));

                } else {
                    stringBuilder.append("");
                }
                holder.tvAction.setText(stringBuilder.toString());
            }
        } else {
            holder.tvAction.setText("--");
        }

        // Builds the weekday list, where 1 is Sunday through 7 is Saturday, with "、" after every
        // entry except the last. For example, [2,4,6] gives Mon、Wed、Fri. Values outside 1 to 7 add
        // nothing.
        StringBuilder stringBuilder = new StringBuilder();
        if (aylaSchedule.getDaysOfWeek() != null) {
            for (int i = 0; i < aylaSchedule.getDaysOfWeek().length; i++) {
                switch (aylaSchedule.getDaysOfWeek()[i]) {
                    case Calendar.SUNDAY:
                        if (i < aylaSchedule.getDaysOfWeek().length - 1) {
                            stringBuilder.append(context.getResources().getString(R.string.week_sun) + "、");
                        } else {
                            stringBuilder.append(context.getResources().getString(R.string.week_sun));
                        }
                        break;
                    case Calendar.MONDAY:
                        if (i < aylaSchedule.getDaysOfWeek().length - 1) {
                            stringBuilder.append(context.getResources().getString(R.string.week_mon) + "、");
                        } else {
                            stringBuilder.append(context.getResources().getString(R.string.week_mon));
                        }
                        break;
                    case Calendar.TUESDAY:
                        if (i < aylaSchedule.getDaysOfWeek().length - 1) {
                            stringBuilder.append(context.getResources().getString(R.string.week_tue) + "、");
                        } else {
                            stringBuilder.append(context.getResources().getString(R.string.week_tue));
                        }
                        break;
                    case Calendar.WEDNESDAY:
                        if (i < aylaSchedule.getDaysOfWeek().length - 1) {
                            stringBuilder.append(context.getResources().getString(R.string.week_wed) + "、");
                        } else {
                            stringBuilder.append(context.getResources().getString(R.string.week_wed));
                        }
                        break;
                    case Calendar.THURSDAY:
                        if (i < aylaSchedule.getDaysOfWeek().length - 1) {
                            stringBuilder.append(context.getResources().getString(R.string.week_thu) + "、");
                        } else {
                            stringBuilder.append(context.getResources().getString(R.string.week_thu));
                        }
                        break;
                    case Calendar.FRIDAY:
                        if (i < aylaSchedule.getDaysOfWeek().length - 1) {
                            stringBuilder.append(context.getResources().getString(R.string.week_fri) + "、");
                        } else {
                            stringBuilder.append(context.getResources().getString(R.string.week_fri));
                        }
                        break;
                    case Calendar.SATURDAY:
                        if (i < aylaSchedule.getDaysOfWeek().length - 1) {
                            stringBuilder.append(context.getResources().getString(R.string.week_sat) + "、");
                        } else {
                            stringBuilder.append(context.getResources().getString(R.string.week_sat));
                        }
                        break;
                }
            }
        }
        holder.tvWeek.setText(stringBuilder.toString());

        // The old listener (another row's position on a recycled holder) is dropped first, so
        // setting the state does not report a change.
        holder.switchTiming.setOnCheckedChangeListener(null);
        holder.switchTiming.setChecked(aylaSchedule.isActive());

        // New listeners are attached on every bind and capture the position from this bind, so
        // callbacks receive an index into dataSource. Returning true consumes the long press, so
        // the click listener does not also fire.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongClick(position);
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(position);
            }
        });
        holder.switchTiming.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(buttonView, position, isChecked);
            }
        });
    }

    /**
     * Maps scene values "1" to "8" to a Chinese or English name depending on the current language.
     * Any other value returns an empty string.
     */
    private String getMode(String value) {
        String result = "";
        switch (value) {
            case "1":
                result = Controller.currentIsChinese() ? "晚安" : "Sleeping";
                break;
            case "2":
                result = Controller.currentIsChinese() ? "阅读" : "Reading";
                break;
            case "3":
                result = Controller.currentIsChinese() ? "聚会" : "Party";
                break;

            case "4":
                result = Controller.currentIsChinese() ? "休闲" : "Leisure";
                break;

            case "5":
                result = Controller.currentIsChinese() ? "柔光" : "Soft";
                break;

            case "6":
                result = Controller.currentIsChinese() ? "缤纷" : "Colorful";
                break;

            case "7":
                result = Controller.currentIsChinese() ? "炫彩" : "Dazzling";
                break;

            case "8":
                result = Controller.currentIsChinese() ? "斑斓" : "Gorgeous";
                break;
        }
        return result;
    }

    /**
     * Splits a number of seconds into whole hours and minutes and drops the leftover seconds. The
     * hour part is left out when it is zero, but minutes are always shown. For example, 3725 gives
     * hours 1 and minute (3725-3600)/60 = 2, so the text is "1" + hour + " 2" + minute. An input
     * of 45 gives "0" + minute.
     */
    private String parseTime(int duration) {
        int hours = duration / 3600;
        int minute = (duration - (hours * 3600)) / 60;
        StringBuilder stringBuilder = new StringBuilder();
        if (hours != 0) {
            stringBuilder.append(hours);
            stringBuilder.append(context.getResources().getString(R.string.hour));
            stringBuilder.append(" ");
        }
        stringBuilder.append(minute);
        stringBuilder.append(context.getResources().getString(R.string.minute));
        return stringBuilder.toString();
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    /**
     * Looks up the row's child views once, so binding does not repeat findViewById calls.
     */
    public static class TimingListHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlRootView;
        public TextView tvTime;
        public TextView tvAction;
        public TextView tvWeek;
        public SwitchCompat switchTiming;
        public TextView tvMode;

        public TimingListHolder(View itemView) {
            super(itemView);
            rlRootView = itemView.findViewById(R.id.rl_root);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvAction = itemView.findViewById(R.id.tv_action);
            tvWeek = itemView.findViewById(R.id.tv_week);
            switchTiming = itemView.findViewById(R.id.switch_timing);
            tvMode = itemView.findViewById(R.id.tv_mode);
        }
    }

    /**
     * The host's callbacks. Each one receives the adapter position that was current when the row
     * was bound.
     */
    public interface OnItemTouchListener {

        void onLongClick(int position);

        void onClick(int position);

        void onCheckedChanged(CompoundButton buttonView, int position, boolean isChecked);
    }
}
