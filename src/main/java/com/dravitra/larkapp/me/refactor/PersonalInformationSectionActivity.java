/*
 * Lets the signed-in user view their account and change their avatar and nickname. refreshUI loads
 * the session user into the views and makes the app bar's back button return the current nickname
 * to the caller. Changing the avatar first asks for storage permissions, then opens a cropping
 * picker and sends the chosen image to the presenter, which answers in changeAvatarResp. The
 * nickname is edited on a separate screen and read back in onActivityResult.
 */
package com.dravitra.larkapp.me.refactor;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaUser;
import com.peltebex.larksdkcommon.session.LarkSessionManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.me.refactor.presenter.PersonalInformationSectionPresenter;
import com.dravitra.larkapp.me.refactor.view.PersonalInformationSectionView;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.widget.AppBar;
import com.dravitra.larkapp.widget.AvatarStudio;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PersonalInformationSectionActivity extends BaseActivity<PersonalInformationSectionPresenter> implements PersonalInformationSectionView {

    private static final int REQUEST_CODE_UPDATE_USER = 1;

    @BindView(R.id.action_bar)
    AppBar appBar;

    @BindView(R.id.tv_mine_account)
    TextView tvMineAccount;
    @BindView(R.id.tv_nickname)
    TextView tvNickName;
    @BindView(R.id.iv_header)
    ImageView ivHeader;
    /**
     * Set by showUserInfo; changeAvatar refuses to run without it, and changeAvatarResp uses its
     * UUID as the key in the avatar cache.
     */
    private AylaUser mAylaUser;

    @OnClick(2131296605)
    void changeHeader() {
        // RxPermissions emits a single true only when both storage permissions are granted; if
        // either is denied, an error is shown and the picker never opens.
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            changeAvatar();
                        } else {
                            showError(getString(R.string.permissions_required));
                        }
                    }
                });

    }

    private void changeAvatar() {
        if (mAylaUser == null) {
            showError("   ");
            return;
        }

        // The picker crops to a square, for example a 1:1 aspect scaled to a 400 by 400 output.
        // The callback receives the image URI and starts the upload.
        new AvatarStudio.Builder(this)
                .needCrop(true)
                .setTextColor(Color.BLUE)
                .dimEnabled(true)
                .setAspect(1, 1)
                .setOutput(400, 400)
                .setText(getString(R.string.open_camara), getString(R.string.Select_from_album), getString(R.string.cancel))
                .setTextColor(Color.BLACK)
                .show(new AvatarStudio.CallBack() {
                    @Override
                    public void callback(String uri) {
                        // The loading indicator stays up until changeAvatarResp calls
                        // dismissLoading, on success or failure.
                        showLoading("上传中");
                        mPresenter.uploadUserHead(uri);
                    }
                });
    }

    @OnClick(2131296611)
    void show_username() {
        // Passes the current nickname to the editor screen; the edited name comes back through
        // onActivityResult under the same "name" key.
        Intent intent = new Intent(this, SettingNickNameActivity.class);
        intent.putExtra("name", tvNickName.getText().toString());
        startActivityForResult(intent, REQUEST_CODE_UPDATE_USER);
    }

    @Override
    protected void initDefault() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_information_section;
    }


    @Override
    protected void refreshUI() {
        super.refreshUI();
        // Replaces the back arrow's action so that leaving always reports RESULT_OK with the
        // nickname as currently shown, whether or not it was changed.
        appBar.findViewById(R.id.iv_left).setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("name", tvNickName.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        });
        showUserInfo(LarkSessionManager.getAylaUser());
    }

    private void showUserInfo(AylaUser user) {
        mAylaUser = user;
        tvNickName.setText(mAylaUser.getLastname());
        switch (LarkSessionManager.getLoginType()) {
            case EMAIL:
                tvMineAccount.setText(mAylaUser.getEmail());
                break;
            case WECHAT:
                tvMineAccount.setText(getString(R.string.wechat_user));
                break;
            case PHONE:
                tvMineAccount.setText(mAylaUser.getPhone());
                break;
        }

        // Shows the avatar URL cached for this user's UUID. An empty cache entry leaves the
        // placeholder or current image in place.
        setAvatar(Controller.getAvatarUrl(mAylaUser.getUuid()));
    }

    private void setAvatar(String headUrl) {

        if (TextUtils.isEmpty(headUrl)) {
            return;
        }

        GlideApp.with(ivHeader)
                .load(headUrl)
                .placeholder(R.drawable.ic_default_head)
                .into(ivHeader);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the nickname screen updates the text; any other result keeps the
        // old name.
        if (requestCode == REQUEST_CODE_UPDATE_USER && resultCode == RESULT_OK) {
            tvNickName.setText(data.getStringExtra("name"));
        }
    }

    @Override
    public void changeAvatarResp(boolean isSuccess, String headUrl) {
        dismissLoading();
        if (isSuccess) {
            // Caching the URL under the UUID lets MineFragment show the new avatar when it next
            // resumes and calls showUserInfo.
            Controller.saveAvatarUrl(mAylaUser.getUuid(), headUrl);

            setAvatar(headUrl);
        } else {
            ToastUtils.showToast(this, "上传图片失败");
        }
    }
}
