/*
 * Shows a device's timer schedules in a list and sends every change through TimerPresenter. Intent
 * extras pick the device (dsn), the timer kind (type) and the schedule name prefix, and
 * initDefault must set them before loadSchedules asks the presenter for data. The presenter
 * answers through the ITimerView callbacks, which rewrite the shared dataSource list that the
 * adapter renders. Tapping a row or the app-bar button opens an add or edit screen for a result,
 * and a RESULT_OK return reloads the list.
 */
package com.dravitra.larkapp.refactor.device.timer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ActivityUtils;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.adapters.TimingListAdapter;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.device.beans.TimingData;
import com.dravitra.larkapp.refactor.device.DeviceRelevantActivity;

import java.util.ArrayList;
import java.util.List;

public class TimerListActivity extends DeviceRelevantActivity<TimerPresenter> implements ITimerView {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyViewView;
    @BindView(R.id.tv_title)
    TextView mTitleTextView;

    /**
     * Backing list shared by reference with mAdapter; it is changed in place and never replaced,
     * so the adapter always renders the current rows.
     */
    private List<TimingData> dataSource;
    private TimingListAdapter mAdapter;

    private String dsn;
    private int type;// 0 普通定时 1 循环定时
    private String actionName;
    private String schPredicate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on dsn, schPredicate and type already being set by initDefault; before that they
        // still hold their default null and 0.
        loadSchedules();
    }

    private void loadSchedules() {
        mPresenter.getSchedule(dsn, schPredicate, type);
    }

    @Override
    protected void initDefault() {
        // Missing extras fall back to defaults: type becomes 0, an empty actionName becomes
        // "Switch_Control", and an empty schPredicate depends on type, e.g. type 1 gives "sch_"
        // and any other value gives "sch".
        type = getIntent().getIntExtra("type", 0);
        dsn = getIntent().getStringExtra("dsn");
        actionName = getIntent().getStringExtra("actionName");
        schPredicate = getIntent().getStringExtra("schPredicate");
        if (TextUtils.isEmpty(actionName)) {
            actionName = "Switch_Control";
        }
        if (TextUtils.isEmpty(schPredicate)) {
            if (type == 1) {
                schPredicate = "sch_";
            } else {
                schPredicate = "sch";
            }
        }

        dataSource = new ArrayList<>();
        mAdapter = new TimingListAdapter(dataSource, new TimingListAdapter.OnItemTouchListener() {
            @Override
            public void onClick(int position) {
                Intent intent;
                Bundle bundle = new Bundle();
                bundle.putString("dsn", dsn);
                // The tapped TimingData is passed as a Serializable so the next screen edits an
                // existing schedule; this bundle is merged into the intent after the type branch.
                bundle.putSerializable("timer", dataSource.get(position));

                // Only the type 0 screen gets the action name, the prefix and the pid, which is
                // read from LarkDeviceManager's device for dsn.
                if (type == 0) {
                    intent = NormalTimerAddActivity.buildIntent(dsn, TimerListActivity.this, NormalTimerAddActivity.class);
                    intent.putExtra("actionName", actionName);
                    intent.putExtra("schPredicate", schPredicate);
                    intent.putExtra("pid", new LarkDevice(LarkDeviceManager.getDevice(dsn)).getPid());
                } else {
                    intent = CycleTimerAddActivity.buildIntent(dsn, TimerListActivity.this, CycleTimerAddActivity.class);
                }
                intent.putExtras(bundle);
                // Request code 0 is the value onActivityResult checks before reloading.
                ActivityUtils.startActivityForResult(TimerListActivity.this, intent, 0);
            }

            @Override
            public void onLongClick(int position) {
                // The row is captured before the dialog opens, so confirming deletes this schedule
                // by name even if positions shift meanwhile.
                TimingData data = dataSource.get(position);
                new AlertDialog.Builder(TimerListActivity.this)
                        .setMessage(R.string.sure_to_delete)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPresenter.deleteSchedule(dsn, data.getSchedule().getName());
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, int position, boolean checked) {
                TimingData data = dataSource.get(position);
                // No local change is made here; dataSource is only updated when the presenter
                // reports success, and a failure triggers a redraw from the unchanged data.
                mPresenter.updateScheduleActive(dsn, data.getSchedule().getName(), checked);
            }
        }, type);
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        if (type == 0) {
            mTitleTextView.setText(R.string.timer_list);
        } else {
            mTitleTextView.setText(R.string.timer_list);
        }
        // Attaches mAdapter, which initDefault builds, so initDefault must have run before this.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void showTimerList(List<TimingData> schedules) {
        // Contents are replaced in place so the adapter's list reference stays valid; an empty
        // result shows the empty view and hides the list.
        dataSource.clear();
        dataSource.addAll(schedules);

        if (dataSource.size() == 0) {
            mEmptyViewView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyViewView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateScheduleActiveFailed(String scheduleName) {
        // Redraws from dataSource, whose active flag was never changed, so the row returns to the
        // state it had before the toggle.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteScheduleActiveFailed(String scheduleName) {
        // Redraws rows from dataSource, which still contains the schedule that failed to delete.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteScheduleSuccess(String scheduleName) {
        showToast(getString(R.string.deleted_success));
        // Removing inside the for-each works only because break leaves the loop before the
        // iterator advances again; only the first schedule with a matching name is removed.
        for (TimingData data : dataSource) {
            if (TextUtils.equals(data.getSchedule().getName(), scheduleName)) {
                dataSource.remove(data);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
        // Repeats the empty-view toggle from showTimerList, since removing the last row leaves
        // nothing to list.
        if (dataSource.size() == 0) {
            mEmptyViewView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyViewView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateScheduleActiveSuccess(String scheduleName, boolean active) {
        showToast(getString(R.string.updated_success));
        // Writes the returned active flag into the matching row, e.g. a successful switch-off sets
        // active to false on that schedule.
        for (TimingData data : dataSource) {
            if (TextUtils.equals(data.getSchedule().getName(), scheduleName)) {
                data.getSchedule().setActive(active);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void appBarRightIvClicked() {
        super.appBarRightIvClicked();
        // Adding is refused once the list holds 5 or more schedules, e.g. with 5 rows the error
        // shows and no screen opens.
        if (dataSource.size() >= 5) {
            showError(getString(R.string.add_timing_tips));
            return;
        }
        Intent intent;
        Bundle bundle = new Bundle();
        bundle.putString("dsn", dsn);
        // Builds the same intent as a row tap but without the "timer" entry, so the next screen
        // starts with no schedule to edit.
        if (type == 0) {
            intent = NormalTimerAddActivity.buildIntent(dsn, TimerListActivity.this, NormalTimerAddActivity.class);
            intent.putExtra("actionName", actionName);
            intent.putExtra("schPredicate", schPredicate);
            intent.putExtra("pid", new LarkDevice(LarkDeviceManager.getDevice(dsn)).getPid());
        } else {
            intent = CycleTimerAddActivity.buildIntent(dsn, TimerListActivity.this, CycleTimerAddActivity.class);
        }
        intent.putExtras(bundle);
        ActivityUtils.startActivityForResult(TimerListActivity.this, intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK reloads; a cancelled add or edit leaves the list as
        // it is.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            loadSchedules();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_timer_list;
    }
}
