/*
 * Profile screen that shows the signed-in user's last name and avatar and opens
 * VoiceControlActivity, MyQrcodeActivity, AppBarH5PageActivity, SettingActivity and the username
 * editor from its rows. Each refreshUI pass reads the user from LarkSessionManager, caches it in
 * mAylaUser and loads the avatar path that Controller stores under the user's UUID. Tapping the
 * avatar asks for storage permissions and, once they are granted, opens an AvatarStudio picker.
 * The chosen path is saved under the same UUID and drawn twice: sharp in the round view and
 * blurred as the header background. The username editor reports back through onActivityResult,
 * which only updates the label.
 */
package com.dravitra.larkapp.refactor.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaUser;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.peltebex.larksdkcommon.session.LarkSessionManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.me.AppBarH5PageActivity;
import com.dravitra.larkapp.me.MyQrcodeActivity;
import com.dravitra.larkapp.me.UpdateUsernameActivity;
import com.dravitra.larkapp.me.VoiceControlActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.me.setting.SettingActivity;
import com.dravitra.larkapp.refactor.widget.BaseFragment;
import com.dravitra.larkapp.widget.AvatarStudio;
import com.tbruyelle.rxpermissions2.RxPermissions;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.functions.Consumer;

public class MeFragment extends BaseFragment<MePresenter> implements IMeView {

    /**
     * Bound by MeFragment_ViewBinding, which also routes clicks on it to show_username.
     */
    @BindView(R.id.tv_user_name)
    TextView tv_user_name;

    /**
     * User from the last refreshUI; changeAvatar will not open the picker while this is still
     * null, and its UUID is the key for the saved avatar path.
     */
    private AylaUser mAylaUser;

    /**
     * Checked in onActivityResult so that only the username editor's result changes the label.
     */
    private static final int REQUEST_CODE_UPDATE_USER_NAME = 1;


    /**
     * Round avatar view; the binding class gives it no listener, so its click handler comes from
     * refreshUI.
     */
    @BindView(R.id.iv_user_image)
    CircleImageView iv_user_image;
    /**
     * Header container whose background becomes the blurred copy of the avatar.
     */
    @BindView(R.id.rl_header)
    View rl_header;

    @Override
    protected void initDefault() {

    }

    /**
     * Reloads the user and avatar on each pass, then sets the avatar's click listener again, which
     * replaces the one from the previous pass because a view holds only one click listener.
     */
    @Override
    protected void refreshUI() {
        super.refreshUI();
        showUserInfo(LarkSessionManager.getAylaUser());
        iv_user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new RxPermissions is made per tap; request emits one Boolean that is true only
                // when both storage permissions are granted.
                RxPermissions rxPermissions = new RxPermissions(MeFragment.this);
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            changeAvatar();
                        } else {
                            showError(getString(R.string.permissions_required));
                        }
                    }
                });
            }
        });
    }

    /**
     * Requires a cached user, because its UUID is needed to store the picked path; the 1:1 aspect
     * with 400x400 output makes the saved avatar square.
     */
    private void changeAvatar() {
        if (mAylaUser == null) {
            showError("   ");
            return;
        }
        //创建Builder对象，同时传入一个Activity
        AvatarStudio.Builder builder = new AvatarStudio.Builder(getActivity());
        //需要截取则调用此方法
        builder.needCrop(true)
                //设置头像弹出框标题字体颜色
                .setTextColor(Color.BLUE)
                //设置是否使弹出框背景变暗
                .dimEnabled(true)
                //裁剪时所设置的宽高比例
                .setAspect(1, 1)
                //裁剪时所设置的输出头像的宽高
                .setOutput(400, 400)
                //需要自定义选择框文字时需要调用此方法，不设置为默认
                .setText(getString(R.string.open_camara), getString(R.string.Select_from_album), getString(R.string.cancel))
                //设置选择框字体颜色
                .setTextColor(Color.BLACK)
                //执行该方法弹出提示框
                .show(new AvatarStudio.CallBack() {
                    @Override
                    public void callback(String uri) {
                        // Persist first so later refreshUI passes restore this avatar, then show
                        // it right away without waiting for a refresh.
                        Controller.saveAvatarUrl(mAylaUser.getUuid(), uri);
                        setAvatar(uri);
                    }
                });
    }

    /**
     * Reads the file at the path into bytes, decodes them to a bitmap, shows it and uses a blurred
     * copy for the header. It returns early on an empty path or when the fragment has no activity;
     * any exception from reading, decoding or blurring is printed and swallowed.
     */
    private void setAvatar(String uri) {
        if (TextUtils.isEmpty(uri) || getActivity() == null) {
            return;
        }
        try {
            byte[] bytes = FileIOUtils.readFile2BytesByChannel(uri);
            Bitmap bitmap = ConvertUtils.bytes2Bitmap(bytes);
            iv_user_image.setImageBitmap(bitmap);

            // The last argument is false so the source bitmap, already shown in iv_user_image, is
            // not recycled by the blur.
            bitmap = ImageUtils.fastBlur(bitmap, 1, 1,false);
            rl_header.setBackground(ConvertUtils.bitmap2Drawable(bitmap));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    /**
     * aylaUser must be non-null, since its fields are read directly; it is cached here for
     * changeAvatar before the saved avatar is restored.
     */
    private void showUserInfo(AylaUser aylaUser) {
        mAylaUser = aylaUser;
        tv_user_name.setText(aylaUser.getLastname());
        setAvatar(Controller.getAvatarUrl(mAylaUser.getUuid()));
    }

    @OnClick(R.id.uil_voice)
    void show_voice() {
        ActivityUtils.startActivity(VoiceControlActivity.class);
    }

    @OnClick(R.id.uil_qrcode)
    void show_qrcode() {
        ActivityUtils.startActivity(MyQrcodeActivity.class);
    }

    @OnClick(R.id.uil_help)
    void show_help() {
        ActivityUtils.startActivity(AppBarH5PageActivity.class);
    }

    @OnClick(R.id.tv_user_name)
    void show_username() {
        // The current label goes out in the "name" extra, and the result comes back under
        // REQUEST_CODE_UPDATE_USER_NAME.
        Intent intent = new Intent(getContext(), UpdateUsernameActivity.class);
        intent.putExtra("name", tv_user_name.getText().toString());
        startActivityForResult(intent, REQUEST_CODE_UPDATE_USER_NAME);
    }

    @OnClick(R.id.btn_setting)
    void go_setting() {
        ActivityUtils.startActivity(SettingActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled edits and other request codes are ignored; on RESULT_OK the new name is read
        // from the same "name" extra and shown without reloading the user.
        if (requestCode == REQUEST_CODE_UPDATE_USER_NAME && resultCode == Activity.RESULT_OK) {
            tv_user_name.setText(data.getStringExtra("name"));
        }

    }
}
