/*
 * Shows the normal groups held by MainActivity as a swipeable list. A tap opens the edit screen,
 * delete asks for confirmation first, and the add button opens the add screen. Add and edit both
 * use request code 256; when either returns RESULT_OK, and after a delete, the screen posts
 * REQUESTED_LOAD_DATA on EventBus and sets its own RESULT_OK. The list is redrawn from
 * MainActivity whenever a sticky RawDataReceived string arrives, and EventBus registration spans
 * onCreate to onDestroy.
 */
package com.dravitra.larkapp.famiry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.famiry.wedget.NormalGroupListAdapter;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.widget.CustomListView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NormalGroupListActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    CustomListView mRecyclerView;


    /**
     * Assigned only in initDefault, so it is null until initDefault has run.
     */
    private NormalGroupListAdapter mGroupItemAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mGroupItemAdapter must already exist here, meaning initDefault has run inside
        // super.onCreate, or this line throws; registering afterwards means a sticky
        // RawDataReceived delivered on register redraws an adapter that is already filled.
        mGroupItemAdapter.setNewData(MainActivity.getNormalGroups());

        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initDefault() {
        mGroupItemAdapter = new NormalGroupListAdapter(new NormalGroupListAdapter.Callback() {
            @Override
            public void onClicked(int position) {
                Intent intent = new Intent(NormalGroupListActivity.this, NormalGroupEditActivity.class);
                // The edit screen receives the group's key under groupKey, not the list position.
                intent.putExtra("groupKey", mGroupItemAdapter.getData().get(position).getGroupResultBean().getGroup().getKey());
                startActivityForResult(intent, 256);
            }

            @Override
            public void onDeleted(int position) {
                // The position is captured when the swipe menu is used and is read again only
                // after the user confirms.
                final int toDeletePosition = position;
                new AlertDialog.Builder(NormalGroupListActivity.this)
                        .setMessage(R.string.confirm_deletion)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteGroup(toDeletePosition);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
        mRecyclerView.setAdapter(mGroupItemAdapter);
    }

    private void deleteGroup(final int position) {
        // The row's key is looked up when deleteGroup runs, which happens only after confirmation.
        addDisposable(LarkGroupManager.deleteGroup(mGroupItemAdapter.getData().get(position).getGroupResultBean().getGroup().getKey())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(null);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally hides the loader on success, error or disposal alike.
                        dismissLoading();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Only the row is removed locally; the REQUESTED_LOAD_DATA event lets
                        // other subscribers reload, while this screen's own subscriber ignores
                        // that key.
                        mGroupItemAdapter.remove(position);
                        EventBus.getDefault().post("REQUESTED_LOAD_DATA");

                        // RESULT_OK tells whoever opened this list that the groups changed.
                        setResult(RESULT_OK);
                    }
                }, new ErrorConsumer(this)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_normal_group_list;
    }

    @OnClick(R.id.add_onekey)
    void add() {
        // getViewCache returns the currently open swipe menu, if any; it is closed so that it is
        // not left open when the user returns.
        SwipeMenuLayout cache = SwipeMenuLayout.getViewCache();
        if (cache != null) {
            cache.smoothClose();
        }

        startActivityForResult(new Intent(this, NormalGroupAddActivity.class), 256);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Add and edit both use 256, so either one returning OK triggers the same reload and
        // result.
        if (requestCode == 256) {
            if (resultCode == RESULT_OK) {
                EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                setResult(RESULT_OK);
            }
        }
    }


    /**
     * sticky = true means the last sticky String posted before register() is delivered at once, so
     * data that arrived earlier still fills the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRawDataReceived(String key) {
        // Any other key, including the REQUESTED_LOAD_DATA this class posts, is ignored here.
        switch (key) {
            case "RawDataReceived":
                mGroupItemAdapter.setNewData(MainActivity.getNormalGroups());
                break;
            default:
                break;
        }
    }
}
