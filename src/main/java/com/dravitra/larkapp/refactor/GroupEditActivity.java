/*
 * Edits one device group: it shows the group's name in an editable field and splits the known
 * devices into a member list and a candidate list, saving each change to the server as it happens.
 * Initial data comes from MainActivity.getGroup with the intent's group key, and loadDataConsumer
 * renders it; the same consumer re-renders the bean returned after a rename. Moving a device
 * between the lists calls save, which diffs the member list against the selected snapshot and
 * sends add and remove requests. Losing focus on the name field validates the name and commits it
 * through update. initDefault must run before onCreate's load and before refreshUI, since both use
 * the adapters it builds.
 */
package com.dravitra.larkapp.refactor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.aylanetworks.aylasdk.AylaDevice;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.famiry.wedget.OneKeyEditSelectedDeviceListAdapter;
import com.dravitra.larkapp.famiry.wedget.OneKeyEditUnSelectedDeviceListAdapter;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.widget.CustomListView;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑 群组
 * <p>
 * 编辑 组名
 */
public abstract class GroupEditActivity<T extends BaseGroupBean> extends BaseActivity {

    @BindView(R.id.recycler_view)
    CustomListView mRecyclerView;
    @BindView(R.id.recycler_view2)
    CustomListView mRecyclerView2;

    @BindView(R.id.group_name)
    public EditText mGroupNameTextView;


    /**
     * Server key of the group being edited, read from the "groupKey" intent extra in initDefault,
     * and 0 when the extra is missing; every load, add and remove uses it.
     */
    private int groupKey;

    /**
     * Latest group state; it is null until loadDataConsumer first runs, which is why the focus
     * listener and update return early on null.
     */
    protected T baseGroupBean;

    private OneKeyEditSelectedDeviceListAdapter memberAdapter;
    private OneKeyEditUnSelectedDeviceListAdapter candidateAdapter;
    /**
     * Snapshot of the members as last loaded or last saved. save diffs the member adapter against
     * it, and it changes only after a save succeeds, so a failed save leaves the difference to be
     * sent again on the next save.
     */
    private List<AylaDevice> selected = new ArrayList<>();
    /**
     * The name the server last confirmed; a failed update puts it back into the bean.
     */
    private String savedName;

    /**
     * Decides which non-member devices are offered as candidates; by default only those with a
     * Switch_Control property qualify. Current members are listed whatever this returns, and
     * subclasses may override it.
     */
    protected boolean deviceFilterLogic(AylaDevice dev) {
        return dev.getProperty("Switch_Control") != null;
    }

    /**
     * Renders a group bean: stores it, rebuilds selected from the group's device keys, and fills
     * both lists and the name field. Each known device whose key matches a group entry becomes a
     * member; any other device that passes deviceFilterLogic becomes a candidate. For example,
     * devices with keys 1, 2 and 3, a group holding key 2, and only device 1 passing the filter
     * give members [2] and candidates [1], and device 3 is not shown.
     */
    private Consumer<T> loadDataConsumer = new Consumer<T>() {
        @Override
        public void accept(T bean) throws Exception {
            baseGroupBean = bean;
            savedName = bean.getName();
            selected.clear();
            List<AylaDevice> unselected = new ArrayList<>();
            for (AylaDevice device : LarkDeviceManager.getDevices()) {
                boolean find = false;
                for (GetGroupResultBean.GroupBean.DevicesBean devicesBean : bean.getGroupResultBean().getGroup().getDevices()) {
                    // Keys are compared as int values, because the device key is read through
                    // intValue.
                    if (device.getKey().intValue() == devicesBean.getKey()) {
                        selected.add(device);
                        find = true;
                        break;
                    }
                }

                if (!find && deviceFilterLogic(device)) {
                    unselected.add(device);
                }
            }


            mGroupNameTextView.setText(bean.getShowName());

            // 根据规则在UI上区分
            memberAdapter.setNewData(selected);
            candidateAdapter.setNewData(unselected);

            // Subclass hook, run only after the lists and the name are on screen.
            externalShow(bean);
        }
    };

    /**
     * Lets a subclass show extra fields of the bean; it is called at the end of every render.
     */
    protected abstract void externalShow(T bean);

    /**
     * Returns true when the typed name must be refused as already in use; the focus listener then
     * shows an error and sends nothing.
     */
    protected abstract boolean shouldGroupNameExistError(String name);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // groupKey must already hold the intent value at this point. Any failure in the lookup
            // or the render is only printed, which leaves the lists and the name empty.
            loadDataConsumer.accept((T) MainActivity.getGroup(groupKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initDefault() {
        groupKey = getIntent().getIntExtra("groupKey", 0);

        // Tapping a member moves it to the candidates and saves at once; the item is read before
        // remove so that the position still points to it.
        memberAdapter = new OneKeyEditSelectedDeviceListAdapter(new OneKeyEditSelectedDeviceListAdapter.UnSelectCallback() {
            @Override
            public void onUnSelected(int position) {
                candidateAdapter.addData(memberAdapter.getData().get(position));
                memberAdapter.remove(position);
                save();
            }
        });


        // Mirror of the member callback: a tapped candidate becomes a member and is saved at once.
        candidateAdapter = new OneKeyEditUnSelectedDeviceListAdapter(new OneKeyEditUnSelectedDeviceListAdapter.SelectCallback() {
            @Override
            public void onSelected(int position) {
                memberAdapter.addData(candidateAdapter.getData().get(position));
                candidateAdapter.remove(position);
                save();
            }
        });
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();

        // Focus drives the rename. Gaining focus closes any open swipe menu; losing it validates
        // the typed name and commits it.
        mGroupNameTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                    if (viewCache != null) {
                        viewCache.smoothClose();
                    }
                } else {
                    // baseGroupBean在初始化后应该不为null了
                    if (baseGroupBean == null) return;

                    String newName = mGroupNameTextView.getText().toString();

                    String groupName = baseGroupBean.getShowName();

                    // An empty name is refused by restoring the current name; a name flagged by
                    // shouldGroupNameExistError stays in the field with an error; an unchanged name
                    // sends nothing.
                    if (newName.isEmpty()) {
                        mGroupNameTextView.setText(groupName);
                        showError(getString(R.string.Enter_New_Group_Name));
                    } else if (shouldGroupNameExistError(newName)) {
                        showError(getString(R.string.this_name_exist));
                    } else if (!newName.equals(groupName)) {
                        // 1. 设置组名
                        // 2. 保存并更新
                        baseGroupBean.setName(newName);
                        // The bean is changed before the request, so update sends the new name;
                        // a failure puts savedName back.
                        update();
                    }
                }
            }
        });
        // Pressing Done only clears focus, which runs the commit path in the focus listener;
        // returning false lets the keyboard still handle the action itself.
        mGroupNameTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d(TAG, "onEditorAction: " + actionId);

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 触发完成后，导致onFocusChange再次触发
                    mGroupNameTextView.clearFocus();
                }

                return false;
            }
        });

        // The adapters are created in initDefault, so it must have run before this.
        mRecyclerView.setAdapter(memberAdapter);
        mRecyclerView2.setAdapter(candidateAdapter);
    }

    /**
     * Clears focus from the name field whenever a touch hides the keyboard, so tapping outside the
     * field also commits the rename.
     */
    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        boolean shouldHideKeyboard = super.isShouldHideKeyboard(v, event);
        if (shouldHideKeyboard) {
            mGroupNameTextView.clearFocus();
        }
        return shouldHideKeyboard;
    }

    /**
     * Sends the difference between the member list and selected, matched by device key. With
     * selected holding keys 1 and 2 and the member list holding 2 and 3, needAdd is [3] and
     * needRemove is [1]. All adds run first (flatMap may run them together and toList waits for
     * all of them), then all removes, then one value is emitted. Empty lists still pass through
     * toList, so a save with no difference still shows loading and reports success.
     */
    private void save() {

        List<AylaDevice> needAdd = new ArrayList<>();
        List<AylaDevice> needRemove = new ArrayList<>();

        for (AylaDevice member : memberAdapter.getData()) {

            boolean find = false;
            for (AylaDevice saved : selected) {

                if (member.getKey().intValue() == saved.getKey().intValue()) {
                    find = true;
                    break;
                }
            }

            if (!find) {
                needAdd.add(member);
            }
        }

        for (AylaDevice saved : selected) {

            boolean find = false;
            for (AylaDevice member : memberAdapter.getData()) {
                if (saved.getKey().intValue() == member.getKey().intValue()) {
                    find = true;
                }
            }

            if (!find) {
                needRemove.add(saved);
            }
        }


        addDisposable(
                Observable.fromIterable(needAdd)
                        .flatMap(new Function<AylaDevice, ObservableSource<GetGroupResultBean>>() {
                            @Override
                            public ObservableSource<GetGroupResultBean> apply(AylaDevice aylaDevice) throws Exception {
                                return LarkGroupManager.addDevice(groupKey, aylaDevice.getKey().intValue());
                            }
                        })
                        .toList()
                        .flatMapObservable(new Function<List<GetGroupResultBean>, ObservableSource<AylaDevice>>() {
                            @Override
                            public ObservableSource<AylaDevice> apply(List<GetGroupResultBean> getGroupResultBeans) throws Exception {
                                return Observable.fromIterable(needRemove);
                            }
                        })
                        .flatMap(new Function<AylaDevice, ObservableSource<GetGroupResultBean>>() {
                            @Override
                            public ObservableSource<GetGroupResultBean> apply(AylaDevice aylaDevice) throws Exception {
                                return LarkGroupManager.removeDevice(groupKey, aylaDevice.getKey().intValue());
                            }
                        })
                        .toList()
                        .flatMapObservable(new Function<List<GetGroupResultBean>, ObservableSource<Integer>>() {
                            @Override
                            public ObservableSource<Integer> apply(List<GetGroupResultBean> getGroupResultBeans) throws Exception {
                                return Observable.just(0);
                            }
                        })
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showLoading(null);
                            }
                        })
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                dismissLoading();
                                // needRemove holds the objects taken from selected itself, so
                                // removeAll drops them; setResult tells the caller that the group
                                // changed.
                                selected.addAll(needAdd);
                                selected.removeAll(needRemove);
                                setResult(Activity.RESULT_OK);
                            }
                        }, new ErrorConsumer(GroupEditActivity.this))
        );
    }

    /**
     * Sends baseGroupBean to the server and re-renders the returned bean through loadDataConsumer,
     * showing loading until the call ends.
     */
    protected void update() {
        if (baseGroupBean == null) return;

        // Recovers the class of T at run time from the subclass's declared superclass. A concrete
        // subclass must therefore extend GroupEditActivity directly with a concrete type argument;
        // otherwise the cast fails.
        ParameterizedType superclass = (ParameterizedType) getClass().getGenericSuperclass();
        Type tType = superclass.getActualTypeArguments()[0];


        addDisposable(FunctionModel.<T>updateGroupValue(baseGroupBean, (Class<T>) tType)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(null);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                })
                .doOnNext(new Consumer<T>() {
                    // The success toast and the result are set before loadDataConsumer renders the
                    // same item.
                    @Override
                    public void accept(T baseGroupBean) throws Exception {
                        showToast(R.string.saved_success);
                        setResult(Activity.RESULT_OK);
                    }
                })
                .subscribe(loadDataConsumer, new ErrorConsumer(this) {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The bean gets its confirmed name back, whatever the error.
                        baseGroupBean.setName(savedName);
                        super.accept(throwable);
                    }

                    @Override
                    public void showUnCaughtErrorToast(Throwable throwable) {
                        // A 422 reply is shown as a name-already-exists error. Any other failure
                        // shows a save-failed toast and resets the field to the bean's show name.
                        if (throwable instanceof ApiException && ((ApiException) throwable).getCode() == 422) {
                            showError(getString(R.string.error_group_name_exist));
                        } else {
                            showToast(R.string.save_failed);
                            mGroupNameTextView.setText(baseGroupBean.getShowName());
                        }
                    }
                }));
    }

}
