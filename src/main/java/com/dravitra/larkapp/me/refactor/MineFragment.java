/*
 * Shows the signed-in user's profile summary and account menu, and runs the in-app upgrade flow.
 * The presenter is asked for the current version, the avatar URL and the unread feedback count,
 * and answers through the MineView callbacks, which update the bound views and the fields that the
 * click handlers read later. Upgrading follows a fixed order: checkAppNewVersion stores the
 * version name and download URL and shows the new-version mark. Tapping the update row opens a
 * confirm dialog only while that mark is visible, and confirming downloads the package. A second
 * dialog then installs it, or first sends the user to the unknown-sources setting and installs on
 * return in onActivityResult.
 */
package com.dravitra.larkapp.me.refactor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaUser;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.peltebex.larkcore.user.LarkAuthProvider;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.session.LarkSessionManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.AppUtils;
import com.dravitra.larkapp.common.FileUtils;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.me.AppBarH5PageActivity;
import com.dravitra.larkapp.me.DownLoadUpgradeFileTask;
import com.dravitra.larkapp.me.LanguageSelectionActivity;
import com.dravitra.larkapp.me.MyQrcodeActivity;
import com.dravitra.larkapp.me.VoiceControlActivity;
import com.dravitra.larkapp.me.refactor.presenter.MinePresenter;
import com.dravitra.larkapp.me.refactor.view.MineView;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.H5PageActivity;
import com.dravitra.larkapp.refactor.me.setting.SettingActivity;
import com.dravitra.larkapp.refactor.widget.BaseFragment;
import com.dravitra.larkapp.widget.CustomDialog;

import java.io.File;

/**
 * mPresenter is inherited through the BaseFragment type parameter, and the views annotated below
 * are bound from the layout returned by generateView.
 */
public class MineFragment extends BaseFragment<MinePresenter> implements MineView {
    public static final int PERSONAL_INFO = 19;
    /**
     * Request code for the unknown-sources settings screen; onActivityResult matches on it to
     * carry on with the install after the user comes back.
     */
    public static final int INSTALL_UNKNOWN_APP_PERMISSION = 20;

    @BindView(R.id.tv_mine_account)
    TextView tvMineAccount;
    @BindView(R.id.tv_nickname)
    TextView tvNickName;
    @BindView(R.id.ic_head)
    ImageView ivHead;
    @BindView(R.id.uil_language)
    TextView uil_language;
    @BindView(R.id.tv_current_version)
    TextView tvCurrentVersion;
    /**
     * Its visibility doubles as the "new version available" flag: updateApp reads it to choose
     * between the upgrade dialog and the no-update toast.
     */
    @BindView(R.id.tv_new)
    TextView tvNewVersionMark;
    @BindView(R.id.uil_feedback_red_dot)
    View redDotView;
    /**
     * Set by showUserInfo, which onResume calls; saveAvatar and the avatar cache lookup use its
     * UUID, so it must be set before those run.
     */
    private AylaUser mAylaUser;
    /**
     * Starts as true and stays so until the presenter reports otherwise; when false, tapping the
     * update row does nothing at all.
     */
    boolean isSupportAppUpdate = true;

    /**
     * Filled by checkAppNewVersion; askUpdateAppDialog puts the name in its title and downloads
     * from the URL.
     */
    String newAppVersionName, mDownloadUrl;
    /**
     * Local path of the downloaded package, set when the download completes; every install path
     * does nothing while it is empty.
     */
    String installationUrl;

    @OnClick(R.id.uil_voice)
    void show_voice() {
        ActivityUtils.startActivity(VoiceControlActivity.class);

    }

    @OnClick(R.id.language_ll)
    void show_language() {
        ActivityUtils.startActivity(LanguageSelectionActivity.class);
    }

    @OnClick(R.id.uil_qrcode)
    void show_qrcode() {
        ActivityUtils.startActivity(MyQrcodeActivity.class);
    }

    @OnClick(R.id.uil_feedback)
    void show_feedback() {
        // Builds the feedback page address from a host, the access token and a language code. For
        // example, service location 11 with a Chinese UI gives the cn host followed by
        // "?token=<encoded token>&lang=zh_CN". Location 1 also picks the cn host, and any other
        // location picks the us host.
        StringBuilder sb = new StringBuilder();
        int serviceLocation = LarkConfigManager.currentOemConfigBean.getServiceLocation();
        if( serviceLocation == 1 || serviceLocation == 11){
            sb.append("https://h5.cn.example/feedback.html#/");
        }else{
            sb.append("https://h5.us.example/feedback.html#/");
        }
        sb.append("?token=");
        // URL-encoding keeps characters such as & or + inside the token from splitting the query
        // string.
        sb.append(EncodeUtils.urlEncode(LarkAuthProvider.getsAccessToken()));
        sb.append("&lang=");
        sb.append(Controller.currentIsChinese() ? "zh_CN" : "en");

        Intent intent = new Intent(getContext(), H5PageActivity.class);
        intent.putExtra("pagePath", sb.toString());
        startActivity(intent);
    }

    @OnClick(R.id.uil_help)
    void show_help() {
        Intent intent = new Intent(getContext(), AppBarH5PageActivity.class);
        intent.putExtra("title", getString(R.string.help));
        intent.putExtra("pagePath", "file:///android_asset/help/helpCenter/helpCenter.html");
        startActivity(intent);
    }

    /**
     * Three outcomes: updates unsupported means no reaction, a visible new-version mark opens the
     * confirm dialog, and otherwise a "no new version" toast is shown.
     */
    @OnClick(R.id.ll_update_app)
    void updateApp() {
        if (isSupportAppUpdate) {
            if (tvNewVersionMark.getVisibility() == View.VISIBLE) {
                askUpdateAppDialog();
            } else {
                ToastUtils.showToast(getContext(), getString(R.string.no_new_version_tips));
            }
        }
    }

    /**
     * Returns the "upgrade" folder under the shared file location. mkdirs returns false when the
     * folder already exists, and its result is ignored, so the path is returned in either case.
     */
    private String createDownLoadUpgradeDir(Context context) {
        File file = new File(FileUtils.getShareFileLocation(context).getAbsolutePath(), "upgrade");
        file.mkdirs();
        return file.getAbsolutePath();
    }

    @OnClick(R.id.btn_setting)
    void go_setting() {
        ActivityUtils.startActivity(SettingActivity.class);
    }

    /**
     * Opens the personal information screen with empty account and country extras. The nickname it
     * may change is picked up again by onResume, which reloads the session user.
     */
    @OnClick(R.id.ll_personal_info)
    void show_username() {
        Intent intent = new Intent(getContext(), PersonalInformationSectionActivity.class);
        intent.putExtra("account", "");
        intent.putExtra("country", "");
        startActivityForResult(intent, PERSONAL_INFO);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Started each time the fragment becomes visible and cancelled in onStop, so the pending
        // request does not outlive the visible period.
        mPresenter.getUnReadFeedbackCount();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.cancelUnReadFeedbackCountGet();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the user from the session every time, so edits made on other screens appear
        // after returning here.
        showUserInfo(LarkSessionManager.getAylaUser());
    }

    @Override
    protected void initDefault() {
        // The version code goes to the presenter for the update check, while the version name is
        // only displayed.
        int currentVersionCode = (int) AppUtils.getAppVersionCode(getContext());
        tvCurrentVersion.setText("V " + AppUtils.getAppVersionName(getContext()));
        tvCurrentVersion.setEnabled(true);
        mPresenter.getAppCurrentVersion(currentVersionCode);
        mPresenter.getUserHeadUrl();
    }


    /**
     * An empty URL leaves the current image in place. A fragment no longer attached to an activity
     * is skipped, so Glide is not started for a view that is going away.
     */
    private void setAvatar(String headUrl) {
        if (TextUtils.isEmpty(headUrl) || getActivity() == null) {
            return;
        }
        GlideApp.with(ivHead)
                .load(headUrl).placeholder(R.drawable.ic_default_head).into(ivHead);
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        if (Controller.currentIsChinese()) {
            uil_language.setText(getResources().getString(R.string.chinese));
        } else {
            uil_language.setText(getResources().getString(R.string.english));
        }
        // The dot starts hidden on each refresh and is shown again only by
        // refreshUnReadFeedbackCount.
        redDotView.setVisibility(View.GONE);
    }

    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    /**
     * Caches the URL under the user's UUID, so later showUserInfo calls load it without asking the
     * presenter, then displays it. Empty URLs are ignored and nothing is cached.
     */
    @Override
    public void saveAvatar(String headUrl) {
        if (TextUtils.isEmpty(headUrl)) {
            return;
        }
        Controller.saveAvatarUrl(mAylaUser.getUuid(), headUrl);

        setAvatar(headUrl);
    }

    @Override
    public void checkAppNewVersion(boolean hasNewVersion, String versionName, String downloadUrl) {
        // The mark's visibility is what updateApp checks later, so it must reflect the latest
        // answer.
        tvNewVersionMark.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);

        newAppVersionName = versionName;
        mDownloadUrl = downloadUrl;

    }

    /**
     * The nickname comes from the last name. The account line shows the email, a fixed WeChat
     * label or the phone, depending on login type; any other login type leaves the previous text
     * unchanged.
     */
    @Override
    public void showUserInfo(AylaUser user) {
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
        setAvatar(Controller.getAvatarUrl(mAylaUser.getUuid()));
    }

    @Override
    public void isSupportAppUpdate(boolean isSupportAppUpdate) {
        this.isSupportAppUpdate = isSupportAppUpdate;
    }

    @Override
    public void refreshUnReadFeedbackCount(int count) {
        // Zero and negative counts both hide the dot.
        if (count > 0) {
            redDotView.setVisibility(View.VISIBLE);
        } else {
            redDotView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the current download so that a second confirm can cancel it before starting another.
     */
    DownLoadUpgradeFileTask mDownloadTask;

    /**
     * The title joins the version name between two string resources. Only the right button acts:
     * it downloads the package and opens the install dialog once the file is saved. The left
     * button just closes the dialog.
     */
    private void askUpdateAppDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitleStr(getString(R.string.discovery_new_version)
                + newAppVersionName + getString(R.string.update_app_ask));
        builder.setLeftbtnStr(getString(R.string.give_up));
        builder.setRightbtnStr(getString(R.string.update));
        builder.setLeftBtnColor(R.color.color_007aff);
        builder.setrRightBtnColor(R.color.color_007aff);
        builder.setOnClickListener(new CustomDialog.DialogOnItemClickListener() {
            @Override
            public void rightClick() {
                // Cancels an earlier download so that repeated confirms do not run two downloads
                // into the same upgrade folder.
                if (mDownloadTask != null)
                    mDownloadTask.cancel(true);
                mDownloadTask = new DownLoadUpgradeFileTask(getContext(),
                        mDownloadUrl, createDownLoadUpgradeDir(getContext()),
                        true, new DownLoadUpgradeFileTask.DownloadAppAccomplishListener() {
                    @Override
                    public void onAccomplishListener(String path) {
                        // The path is stored before the install dialog appears, because both that
                        // dialog and onActivityResult read it from the field.
                        installationUrl = path;
                        showUnknownSourceInstall();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
                mDownloadTask.execute();
            }

            @Override
            public void leftClick() {

            }
        });

        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * On Android 8.0 and above, installing needs the "install unknown apps" permission. Without
     * it, the settings screen is opened and the install continues in onActivityResult; with it,
     * the install starts now. Below 8.0 the install starts directly.
     */
    private void showUnknownSourceInstall() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitleStr(getString(R.string.tips));
        builder.setBodysStr(getString(R.string.install_unknown_source_app_tips));
        builder.setLeftbtnStr(getString(R.string.dialog_cancel));
        builder.setRightbtnStr(getString(R.string.action_settings));
        builder.setLeftBtnColor(R.color.color_333333);
        builder.setrRightBtnColor(R.color.color_666666);
        builder.setOnClickListener(new CustomDialog.DialogOnItemClickListener() {
            @Override
            public void leftClick() {
                // the dialog closes and the main screen stays open (the update is optional here)
            }

            @Override
            public void rightClick() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 8.0手机以上
                    if (!getContext().getPackageManager().canRequestPackageInstalls()) {//没有权限
                        startInstallPermissionSettingActivity();
                    } else {
                        if (!TextUtils.isEmpty(installationUrl))
                            installApk(installationUrl);
                    }
                } else if (!TextUtils.isEmpty(installationUrl)) {
                    installApk(installationUrl);
                }
            }
        });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; instead the permission is queried again. If it is still
        // missing, nothing happens, and the user can start over from the update row.
        if (requestCode == INSTALL_UNKNOWN_APP_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 8.0手机以上
                if (getContext().getPackageManager().canRequestPackageInstalls()) {//有权限
                    //开始安装app
                    if (!TextUtils.isEmpty(installationUrl))
                        installApk(installationUrl);
                }
            }
        }
    }

    /**
     * 开启设置安装未知来源应用权限界面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:connect.app.sunsea");
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // Started for result with INSTALL_UNKNOWN_APP_PERMISSION so that onActivityResult can
        // resume the install when the user returns.
        startActivityForResult(intent, INSTALL_UNKNOWN_APP_PERMISSION);
    }

    /**
     * 安装apk文件
     */
    private void installApk(String installationUrl) {
        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie under one of its configured paths.
            Uri contentUri = FileProvider.getUriForFile(getContext(), "connect.app.sunsea.fileprovider", new File(installationUrl));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(installationUrl)), "application/vnd.android.package-archive");
            // Older versions take a plain file URI. setFlags replaces any flags set earlier, so
            // each branch sets only the flag it needs.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

}
