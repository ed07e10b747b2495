/*
 * Lists the shares the signed-in owner has made of one device (the "dsn" extra), each with the
 * head picture of the user it is shared with, and lets the owner share it with another account or
 * remove a share. An account is typed into et_account and added with tv_add, or scanned: the app
 * bar's right icon opens ScanShareActivity, whose "result" extra is the scanned account. Tapping a
 * row asks for confirmation and removes that share. Every change reloads the list from the cloud.
 */
package com.dravitra.larkapp.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aylanetworks.aylasdk.AylaShare;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.adapters.ShareListAdapterNew;
import com.dravitra.larkapp.device.beans.AylaDeviceWithHeadBean;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.zhouyou.http.model.ApiResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * refreshUI uses mRecyclerView and mAdapter, which initDefault sets, so initDefault must run
 * first.
 */
public class DeviceShareActivity extends BaseActivity {

    /**
     * Request code for ScanShareActivity, matched in onActivityResult.
     */
    private static final int SCAN_SHARE_ACCOUNT = 19;

    private RecyclerView mRecyclerView;
    private EditText etAccount;
    private ShareListAdapterNew mAdapter;
    /**
     * Passed as is to every share call; it is null when the "dsn" extra is missing.
     */
    private String dsn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_share;
    }

    @Override
    protected void initDefault() {
        dsn = getIntent().getStringExtra("dsn");
        mRecyclerView = findViewById(R.id.recycler_view);
        etAccount = findViewById(R.id.et_account);
        // The adapter is created here but only bound to the RecyclerView in refreshUI.
        mAdapter = new ShareListAdapterNew(R.layout.item_device_share);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The share is captured before the dialog opens, so confirming removes this one
                // even if the list reloads meanwhile.
                final AylaShare share = mAdapter.getData().get(position).getAylaShare();
                new AlertDialog.Builder(DeviceShareActivity.this)
                        .setMessage(R.string.confirm_deletion)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeShare(share.getId());
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            }
        });
        findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the validity check in shareDevice, so spaces around
                // an account do not make it fail.
                shareDevice(etAccount.getText().toString().trim());
            }
        });
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // The layout manager is set before binding, so the first load has somewhere to draw.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);
        loadShares();
    }

    /**
     * The right icon scans an account from the other user's QR code.
     */
    @Override
    protected void appBarRightIvClicked() {
        startActivityForResult(new Intent(this, ScanShareActivity.class), SCAN_SHARE_ACCOUNT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, a missing result Intent or another request code does nothing.
        if (requestCode == SCAN_SHARE_ACCOUNT && resultCode == RESULT_OK && data != null) {
            // The scanned account gets the same check as a typed one, and on success etAccount is
            // cleared even though this account never came from it.
            shareDevice(data.getStringExtra("result"));
        }
    }

    /**
     * Fetches the device's owned shares, then each target user's head picture one after another.
     * A head that cannot be fetched leaves the row with the default picture.
     */
    private void loadShares() {
        // getOwnedShares emits one list, and flatMap turns it into one list of beans. If that
        // first call fails, ErrorConsumer handles it and the rows shown stay as they were.
        addDisposable(LarkDeviceManager.getOwnedShares(dsn)
                .flatMap(new Function<List<AylaShare>, ObservableSource<List<AylaDeviceWithHeadBean>>>() {
                    @Override
                    public ObservableSource<List<AylaDeviceWithHeadBean>> apply(List<AylaShare> shares) throws Exception {
                        // For an empty share list, fromIterable completes at once and toList emits
                        // an empty list, so setNewData clears the rows.
                        return Observable.fromIterable(shares)
                                .concatMap(new Function<AylaShare, ObservableSource<AylaDeviceWithHeadBean>>() {
                                    @Override
                                    public ObservableSource<AylaDeviceWithHeadBean> apply(final AylaShare share) throws Exception {
                                        return LarkProductManager.getSharesHeads(share.getUserEmail())
                                                .map(new Function<String, AylaDeviceWithHeadBean>() {
                                                    @Override
                                                    public AylaDeviceWithHeadBean apply(String json) throws Exception {
                                                        // The reply is {"code":200,"data":"<head url>"}.
                                                        ApiResult<String> apiResult = new Gson().fromJson(json, new TypeToken<ApiResult<String>>() {
                                                        }.getType());
                                                        // Gson returns null for an empty reply, and that
                                                        // case also gets the default head.
                                                        return new AylaDeviceWithHeadBean(share, apiResult == null ? null : apiResult.getData());
                                                    }
                                                })
                                                .onErrorReturnItem(new AylaDeviceWithHeadBean(share, null));
                                    }
                                })
                                .toList()
                                .toObservable();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The spinner goes up on subscribe, and doFinally takes it down after
                        // success, error or disposal.
                        showLoading(null);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                })
                .subscribe(new Consumer<List<AylaDeviceWithHeadBean>>() {
                    @Override
                    public void accept(List<AylaDeviceWithHeadBean> beans) throws Exception {
                        // The whole list is replaced, so after an add or a removal the rows show
                        // what the cloud now returns.
                        mAdapter.setNewData(beans);
                    }
                }, new ErrorConsumer(this)));
    }

    /**
     * Shares the device with an e-mail or phone account; on success the field is cleared and the
     * list reloaded.
     */
    private void shareDevice(String account) {
        // An invalid account shows an error and sends no request.
        if (!Controller.isAccountValidate(account)) {
            showError(getString(R.string.input_correct_name_hint));
            return;
        }
        addDisposable(LarkDeviceManager.shareDevice(dsn, account)
                .observeOn(AndroidSchedulers.mainThread())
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
                .subscribe(new Consumer<AylaShare>() {
                    @Override
                    public void accept(AylaShare aylaShare) throws Exception {
                        showToast(R.string.success_operate);
                        etAccount.setText("");
                        // The reload is a new subscription with its own spinner, started while
                        // this one is finishing.
                        loadShares();
                    }
                }, new ErrorConsumer(this)));
    }

    private void removeShare(String shareId) {
        addDisposable(LarkUserManager.removeShare(shareId)
                .observeOn(AndroidSchedulers.mainThread())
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
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showToast(R.string.deleted_success);
                        // As after a share, the list is fetched again and not edited locally.
                        loadShares();
                    }
                }, new ErrorConsumer(this)));
    }
}
