/*
 * Lets the user create a room-type group from the text field. The name is either typed or filled
 * in by one of six preset buttons. save() first checks the name locally: it rejects an empty name
 * and any name already shown in MainActivity's normal-group list. On an io thread it then builds a
 * BaseGroupBean of type 2, creates the group on the server under that bean's storage name, and
 * reads the new group back by its key. Back on the main thread, the result is added to
 * MainActivity's list and the screen closes with RESULT_OK.
 */
package com.dravitra.larkapp.famiry;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.FunctionModel;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class NormalGroupAddActivity extends BaseActivity {

    @BindView(R.id.name_et)
    EditText mEditText;

    @OnClick(R.id.tv_right)
    void save() {
        // Only an empty string is refused here; a name made only of spaces passes and is compared
        // exactly as typed.
        final String name = mEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showError(getString(R.string.Enter_New_Group_Name));
            return;
        }

        // The duplicate check is an exact, case-sensitive match against show names already held by
        // MainActivity, so it only catches groups that are loaded there; the 422 handling below
        // covers clashes found by the server.
        for (BaseGroupBean familyBean : MainActivity.getNormalGroups()) {
            if (familyBean.getShowName().equals(name)) {
                showError(getString(R.string.this_name_exist));
                return;
            }
        }

        addDisposable(Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The bean exists only to derive the string sent to the server: getStorageName()
                // is called after name, type 2 and the current time are set, so the string it
                // returns, not the raw input, is what createGroup receives.
                BaseGroupBean baseGroupBean = new BaseGroupBean(null);
                baseGroupBean.setName(name);
                baseGroupBean.setType(2);
                baseGroupBean.setUpdateTime(System.currentTimeMillis());
                return baseGroupBean.getStorageName();
            }
        }).flatMap(new Function<String, ObservableSource<GetGroupResultBean>>() {
            @Override
            public ObservableSource<GetGroupResultBean> apply(String name) throws Exception {
                return LarkGroupManager.createGroup(name, null);
            }
        }).flatMap(new Function<GetGroupResultBean, ObservableSource<BaseGroupBean>>() {
            @Override
            public ObservableSource<BaseGroupBean> apply(GetGroupResultBean getGroupResultBean) throws Exception {
                // The create reply is not used directly; the group is read again by its key so
                // that MainActivity receives a BaseGroupBean produced by
                // FunctionModel.getGroupBean.
                return FunctionModel.getGroupBean(getGroupResultBean.getGroup().getKey(), BaseGroupBean.class);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // doOnSubscribe sits below subscribeOn, so showLoading runs on the thread
                        // that calls subscribe (the click's main thread) before the io work
                        // starts.
                        showLoading(null);
                    }
                })
                .subscribe(new Consumer<BaseGroupBean>() {
                    @Override
                    public void accept(BaseGroupBean baseGroupBean) throws Exception {
                        // The new group enters MainActivity's list before finish(), so the next
                        // duplicate check on this screen already sees it.
                        MainActivity.addGroup(baseGroupBean);
                        dismissLoading();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }, new ErrorConsumer(this) {
                    @Override
                    public void showUnCaughtErrorToast(Throwable throwable) {
                        if (throwable instanceof ApiException) {
                            // A 422 code from the server is shown as a name clash, for example
                            // when the name exists on the server but is not yet in the local list;
                            // every other error falls through to the default toast.
                            if (((ApiException) throwable).getCode() == 422) {
                                showError(getString(R.string.error_group_name_exist));
                                return;
                            }
                        }
                        super.showUnCaughtErrorToast(throwable);
                    }
                }));
    }

    @OnClick(R.id.clean)
    void clean() {
        mEditText.getText().clear();
    }

    @OnClick({R.id.room_1_1, R.id.room_1_3, R.id.room_1_5, R.id.room_2_1, R.id.room_2_3, R.id.room_2_5})
    public void nameSelect(View v) {
        Log.d(TAG, "nameSelect: " + v.getId());
        // Each preset button writes its string resource into the field, replacing any typed text;
        // ids not listed are ignored.
        switch (v.getId()) {
            case R.id.room_1_1:
                mEditText.setText(R.string.room_name_livingroom);
                break;
            case R.id.room_1_3:
                mEditText.setText(R.string.room_name_badroom);
                break;
            case R.id.room_1_5:
                mEditText.setText(R.string.room_name_cloakroom);
                break;
            case R.id.room_2_1:
                mEditText.setText(R.string.room_name_kitchen);
                break;
            case R.id.room_2_3:
                mEditText.setText(R.string.room_name_studyroom);
                break;
            case R.id.room_2_5:
                mEditText.setText(R.string.room_name_restaurant);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_add;
    }

    @Override
    protected void initDefault() {

    }
}
