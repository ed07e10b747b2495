/*
 * A form for creating a smart group from a name, an on or off state and a background image. onSave
 * first checks the name against the groups cached in MainActivity. It then creates the group on a
 * background thread and reads it back as a SmartListBean. It adds the bean to the cache and opens
 * the edit screen for it. When the edit screen returns, this screen finishes with RESULT_OK, so
 * the caller reloads its list. The background is picked in SmartBgSelectActivity and kept in
 * bgResourceID.
 */
package com.dravitra.larkapp.refactor.smart.add;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.kyleduo.switchbutton.SwitchButton;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.FunctionModel;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.SmartListBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.smart.edit.SmartBgSelectActivity;
import com.dravitra.larkapp.refactor.smart.edit.SmartEditActivity;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class SmartAddActivity extends BaseActivity {

    private static final int sRequestCodeEdit = 16;
    private static final int REQUEST_CODE_SELECT_BG = 17;
    @BindView(R.id.smart_add_name_et)
    EditText mEditText;
    @BindView(R.id.smart_add_state_sb)
    SwitchButton mSwitchButton;
    @BindView(R.id.smart_action_tv)
    TextView mActionTextView;
    @BindView(R.id.smart_bg)
    ImageView mBgImageView;


    /**
     * Drawable id of the chosen background; it starts as smart_01 and changes only when the picker
     * returns RESULT_OK.
     */
    private int bgResourceID;

    @Override
    protected void initDefault() {
        bgResourceID = R.drawable.smart_01;
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();

        refreshShow();

        // Each toggle redraws the description, so the text always matches the switch.
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                refreshShow();
            }
        });
    }

    private void refreshShow() {
        mBgImageView.setImageResource(bgResourceID);
        // For example, with the switch on, the "open" string is put into smart_action_desc.
        mActionTextView.setText(String.format(getString(R.string.smart_action_desc), getString(mSwitchButton.isChecked() ? R.string.open : R.string.close)));
    }

    @OnClick(R.id.tv_right)
    void onSave() {
        final String name = mEditText.getText().toString();
        // TextUtils.isEmpty is true only for an empty string, so a name made only of spaces passes
        // this check.
        if (TextUtils.isEmpty(name)) {
            showError(getString(R.string.Enter_New_Group_Name));
            return;
        }
        for (BaseGroupBean ele : MainActivity.getSmartGroups()) {
            // An exact, case-sensitive match against cached groups only; a clash known only to the
            // server comes back later as a 422 error.
            if (ele.getShowName().equals(name)) {
                showError(getString(R.string.this_name_exist));
                return;
            }
        }


        // The bean is built only to get its storage name, which becomes the group name passed to
        // createGroup; the bean itself is then thrown away.
        Disposable disposable = Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                SmartListBean smartListBean = new SmartListBean(null);
                smartListBean.setName(name);
                smartListBean.setType(3);
                smartListBean.setUpdateTime(System.currentTimeMillis());
                smartListBean.setShowImage(bgResourceID);
                smartListBean.setAction(mSwitchButton.isChecked() ? 1 : 0);

                return smartListBean.getStorageName();
            }
        }).flatMap(new Function<String, ObservableSource<GetGroupResultBean>>() {
            @Override
            public ObservableSource<GetGroupResultBean> apply(String o) throws Exception {
                return LarkGroupManager.createGroup(o, null);
            }
        }).flatMap(new Function<GetGroupResultBean, ObservableSource<SmartListBean>>() {
            @Override
            public ObservableSource<SmartListBean> apply(GetGroupResultBean bean) throws Exception {
                // The new group is fetched again by its key so the cache gets a full SmartListBean
                // rather than the raw create result.
                return FunctionModel.getGroupBean(bean.getGroup().getKey(), SmartListBean.class);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                showLoading(null);
            }
        }).subscribe(new Consumer<SmartListBean>() {
            @Override
            public void accept(SmartListBean bean) throws Exception {
                MainActivity.addGroup(bean);
                dismissLoading();
                // The result is set before the edit screen opens, so the group counts as created
                // even if editing is cancelled.
                setResult(Activity.RESULT_OK);
                Intent intent = new Intent(SmartAddActivity.this, SmartEditActivity.class);
                intent.putExtra("groupKey", bean.getGroupResultBean().getGroup().getKey());
                startActivityForResult(intent, sRequestCodeEdit);

            }
        }, new ErrorConsumer(this) {
            @Override
            public void showUnCaughtErrorToast(Throwable throwable) {
                // 422: a group with this name already exists on the server
                if (throwable instanceof ApiException && ((ApiException) throwable).getCode() == 422) {
                    SmartAddActivity.this.showError(SmartAddActivity.this.getString(R.string.error_group_name_exist));
                    return;
                }
                super.showUnCaughtErrorToast(throwable);
            }
        });

        addDisposable(disposable);
    }

    @OnClick(R.id.smart_bg)
    void selectBg() {
        Intent intent = new Intent(this, SmartBgSelectActivity.class);
        intent.putExtra("resourceID", bgResourceID);
        startActivityForResult(intent, REQUEST_CODE_SELECT_BG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the edit screen, including a cancel, finishes this screen with OK,
        // because the group already exists by then.
        if (requestCode == sRequestCodeEdit) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        if (requestCode == REQUEST_CODE_SELECT_BG && resultCode == Activity.RESULT_OK) {
            // smart_01 is used if the picker returned no resourceID extra.
            bgResourceID = data.getIntExtra("resourceID", R.drawable.smart_01);
            refreshShow();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_add;
    }
}
