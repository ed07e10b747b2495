/*
 * Shows the smart groups as a list and lets the user switch a whole group on or off with one tap,
 * open a group for editing, or start adding a new one. The fragment never loads groups itself:
 * pull-to-refresh and a successful add or edit post "REQUESTED_LOAD_DATA" on EventBus. The list is
 * redrawn when a "RawDataReceived" event arrives, reading the groups from
 * MainActivity.getSmartGroups(), and "RawDataLoadFinished" stops the refresh spinner. The
 * isControlling flag is shared between the tap handler and the running switch request, so only one
 * toggle is in flight at a time.
 */
package com.dravitra.larkapp.refactor.smart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.BarUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.FunctionModel;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.SmartListBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.smart.add.SmartAddActivity;
import com.dravitra.larkapp.refactor.smart.edit.SmartEditActivity;
import com.dravitra.larkapp.refactor.widget.BaseFragment;
import com.dravitra.larkapp.widget.AppBar;
import com.dravitra.larkapp.widget.RefreshView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartFragment extends BaseFragment {


    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.content_root)
    View contentRootView;
    @BindView(R.id.content)
    View containerView;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.appbarLayout)
    AppBar mAppBar;

    @BindView(R.id.trl)
    TwinklingRefreshLayout refreshLayout;

    private SmartListAdapter mSmartListAdapter;

    /**
     * Set when a switch request is subscribed and cleared in doFinally, so it is true only while a
     * request is running; taps made in that time show an error instead of sending another request.
     */
    private boolean isControlling;

    /**
     * Used for both the add and the edit screen, so a RESULT_OK from either one triggers a reload.
     */
    private final int REQUEST_CODE_EDIT_SMART = 16;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The subscriber is sticky, so a sticky String event posted before this call is delivered
        // as soon as registration happens.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroyView() {
        // Unregistered before the base class tears down the view, because the event handler
        // touches refreshLayout and the list views.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void initDefault() {
        // refreshUI later binds this adapter to the RecyclerView, so it has to exist before
        // refreshUI runs.
        mSmartListAdapter = new SmartListAdapter(R.layout.item_smart);
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_smart_list_header, null, false);
        mSmartListAdapter.addHeaderView(headView);
        mSmartListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (isControlling) {
                    showError(getString(R.string.not_too_fast));
                    return;
                }
                SmartListBean smartListBean = (SmartListBean) adapter.getItem(position);
                // a group without devices can only be edited, not switched
                if (smartListBean.getGroupResultBean().getGroup().getDevice_count() == 0) {
                    handleJumpEdit(smartListBean.getGroupResultBean().getGroup().getKey());
                    return;
                }
                // An action of 0 sends "0" and any other value sends "1"; for example, action 1
                // sends "1" and the toast names scene_open.
                int action = smartListBean.getAction();
                Disposable disposable = FunctionModel.updateGroupProperty(smartListBean, "Switch_Control", action == 0 ? "0" : "1")
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // Runs when the request is subscribed, before any network work, so
                                // a second tap during the request is rejected.
                                isControlling = true;
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                // doFinally runs after success, after error and after disposal, so
                                // the flag cannot stay stuck at true.
                                isControlling = false;
                            }
                        })
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                showToast(String.format(getString(R.string.success_operate), getString(action == 0 ? R.string.scene_close : R.string.scene_open)));
                            }
                        }, new ErrorConsumer(SmartFragment.this));

                addDisposable(disposable);
            }
        });
        // Fires only for child views registered in convert, which here is just R.id.edit; unlike a
        // row tap, it opens the editor even when the group has devices.
        mSmartListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SmartListBean smartListBean = (SmartListBean) adapter.getItem(position);
                handleJumpEdit(smartListBean.getGroupResultBean().getGroup().getKey());
            }
        });
    }

    private void handleJumpEdit(int groupKey) {
        Intent intent = new Intent(getContext(), SmartEditActivity.class);
        intent.putExtra("groupKey", groupKey);
        // The edit screen's RESULT_OK comes back to onActivityResult, which asks for a reload.
        startActivityForResult(intent, REQUEST_CODE_EDIT_SMART);
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // Only pull-down refresh is used; there is no paging and no overscroll bounce.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // This only asks for data; the spinner keeps running until a "RawDataLoadFinished"
                // event arrives.
                EventBus.getDefault().post("REQUESTED_LOAD_DATA");
            }
        });
        refreshLayout.setHeaderView(new RefreshView(getContext()));
        // Adds the status bar height on top of the existing top padding, so the content starts
        // below the status bar.
        contentRootView.setPadding(contentRootView.getPaddingLeft(), contentRootView.getPaddingTop() + BarUtils.getStatusBarHeight(), contentRootView.getPaddingRight(), contentRootView.getPaddingBottom());
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // pull-to-refresh only when the list is scrolled to the top
                boolean canScrollUp = recyclerView.canScrollVertically(-1);
                refreshLayout.setEnableRefresh(!canScrollUp);
            }
        });
        // This attaches the adapter to the RecyclerView, so rows appear once setNewData supplies a
        // list.
        mSmartListAdapter.bindToRecyclerView(mRecyclerView);
    }


    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smart, root, false);
    }


    @OnClick({R.id.smart_add, R.id.iv_right})
    void handleAdd() {
        Intent intent = new Intent(getContext(), SmartAddActivity.class);
        startActivityForResult(intent, REQUEST_CODE_EDIT_SMART);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass: a cancelled add or edit does not reload.
        if (requestCode == REQUEST_CODE_EDIT_SMART && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post("REQUESTED_LOAD_DATA");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRawDataReceived(String event) {
        // Any other string is ignored.
        switch (event) {
            case "RawDataLoadFinished":
                refreshLayout.finishRefreshing();
                break;
            case "RawDataReceived":
                MainActivity mainActivity = (MainActivity) getActivity();
                // The event carries no list; the groups are read from the static cache on
                // MainActivity.
                showData(MainActivity.getSmartGroups());
                break;
        }

    }

    private void showData(List<SmartListBean> list) {
        // Null and empty are treated the same. Refresh is switched back on because the list and
        // its scroll listener are hidden.
        if (list == null || list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            mAppBar.setVisibility(View.GONE);
            containerView.setVisibility(View.GONE);
            refreshLayout.setEnableRefresh(true);
            return;
        }
        emptyView.setVisibility(View.GONE);
        mAppBar.setVisibility(View.VISIBLE);
        containerView.setVisibility(View.VISIBLE);
        // Replaces the whole list; there is no merge with the rows already shown.
        mSmartListAdapter.setNewData(list);

    }


    /**
     * Static, so it holds no reference to the fragment.
     */
    private static class SmartListAdapter extends BaseQuickAdapter<SmartListBean, BaseViewHolder> {

        public SmartListAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, SmartListBean item) {
            helper.setImageResource(R.id.smart_item_iv, item.getShowImage());
            helper.setText(R.id.device_count, String.valueOf(item.getGroupResultBean().getGroup().getDevice_count()));
            helper.setText(R.id.group_name_tv, item.getName());
            // Only action 1 shows the on label and icon; any other value shows off.
            helper.setText(R.id.control_tv, item.getAction() == 1 ? R.string.PowerOn_Group : R.string.PowerOff_Group);
            helper.setImageResource(R.id.control_iv, item.getAction() == 1 ? R.drawable.ic_onekey_item_on : R.drawable.ic_onekey_item_off);
            // Makes the edit view report child clicks, which the fragment handles in
            // onItemChildClick.
            helper.addOnClickListener(R.id.edit);
        }
    }

}
