/*
 * Runs the sign-in screen. It fills the account and password fields from launch extras or saved
 * values, checks the input, and hands credentials or third-party authorization codes to the
 * presenter. MainActivity opens only after both a successful sign-in and a non-forced version
 * check. A forced upgrade shows a dialog that downloads the package, asking for storage permission
 * first when needed, then asks the user to allow installs before starting the installer. Google
 * results arrive through onActivityResult and WeChat results through an EventBus subscription.
 * Which third-party buttons appear depends on the list passed to showOAuth.
 */
package com.dravitra.larkapp.refactor.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaLog;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.config.LarkAppConfig;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.AppUtils;
import com.dravitra.larkapp.common.Constants;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.common.FileUtils;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.login.ForgotPassword1Activity;
import com.dravitra.larkapp.login.SignUp1Activity;
import com.dravitra.larkapp.login.WXEntryBaseActivity;
import com.dravitra.larkapp.me.DownLoadUpgradeFileTask;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.region.ChooseCountryActivity;
import com.dravitra.larkapp.widget.CommonDialog;
import com.dravitra.larkapp.widget.CustomDialog;
import com.dravitra.larkapp.widget.PasswordEditText;
import com.dravitra.lib_annotation.WechatEntryAnnotation;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View for SignInPresenter. Neither navigation flag is ever reset to false, and only signInSuccess
 * and the non-forced branch of showForceUpgradeDialog set them.
 */
@WechatEntryAnnotation(packageName = "connect.app.sunsea",superClass = WXEntryBaseActivity.class)
public class SignInActivity extends CountryBaseActivity<SignInPresenter> implements ISignInView {

    @BindView(R.id.userNameEditText)
    EditText etAccount;
    @BindView(R.id.passwordEditText)
    PasswordEditText etPassword;
    /**
     * Row holding the third-party sign-in buttons; showOAuth hides it entirely when it gets an
     * empty list.
     */
    @BindView(R.id.o_auth_ll)
    View oAuthView;
    @BindView(R.id.facebook_login)
    ImageButton ivFacebook;
    @BindView(R.id.iv_wechat)
    ImageButton ivWechat;
    @BindView(R.id.google_login)
    ImageButton ivGoogle;




    /**
     * Passed to the presenter for two of the third-party sign-in flows, and destroyed in
     * onDestroy.
     */
    @BindView(R.id.webview)
    WebView webView;

    /**
     * Rebuilt on every Google button press and released by disconnectGoogleClient.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Request code for the Google sign-in intent. It differs from REQUEST_EXTERNAL_STORAGE and
     * from 20, the code used for the install-permission settings screen.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 0;
    /**
     * Current package download; each path that starts a new one cancels this first.
     */
    private DownLoadUpgradeFileTask mDownloadTask;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Order matters: index 0 (read) is the grant result onRequestPermissionsResult checks, and
     * createDownLoadUpgradeDir reads both entries by index.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Set once the version check reports no forced upgrade. Together with loginAccomplish it
     * decides in goToMainActivity whether to leave this screen.
     */
    boolean checkVersionAccomplish;
    boolean loginAccomplish;

    /**
     * Package URL from the last showForceUpgradeDialog call. downloadAPK reads it, including on
     * the retry after storage permission is granted.
     */
    String downloadUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_in;
    }


    /**
     * Launch extras take priority. With both account and password, the auto sign-in preference is
     * turned off and sign-in starts at once. With only an account, the field is prefilled. With
     * neither, a stored auto sign-in preference starts sign-in with the current field contents.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so onWeChatSignInResult gets results only
        // while this screen exists.
        EventBus.getDefault().register(this);

        String account = getIntent().getStringExtra("account");
        String password = getIntent().getStringExtra("password");
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            Controller.saveAutoSignin(false);
            etAccount.setText(account);
            etPassword.setText(password);
            handleSignIn();
        } else if (!TextUtils.isEmpty(account)) {
            etAccount.setText(account);
        } else if (Controller.isAutoSignin()) {
            handleSignIn();
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate; the WebView handed to the presenter is destroyed
        // here too.
        EventBus.getDefault().unregister(this);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void initDefault() {
        // Starts the version check; the app version code is narrowed to int for the presenter.
        mPresenter.getAppCurrentVersion((int) AppUtils.getAppVersionCode(this));
    }

    /**
     * Fills the fields from saved credentials and puts the cursor after the account text; for
     * example, a saved 11-character name leaves the cursor at index 11. The keyboard's done action
     * on the password field runs the same path as the sign-in button.
     */
    @Override
    protected void refreshUI() {
        super.refreshUI();

        etAccount.setText(Controller.getSavedUserName());
        etAccount.setSelection(etAccount.getText().toString().length());
        etPassword.setText(Controller.getSavedPassword());

        etPassword.setImeActionLabel(getResources().getString(R.string.signIn), EditorInfo.IME_ACTION_DONE);
        etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideSoftInput(SignInActivity.this);
                    handleSignIn();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("wywywywywy", "onNewIntent: ");
    }

    @Override
    protected void handleRegionShow() {
        super.handleRegionShow();
        resetHintShow();
        mPresenter.configLoginChain();
    }

    @Override
    public void showOAuth(List<String> oauthTypes) {
        if (oauthTypes.size() == 0) {
            oAuthView.setVisibility(View.GONE);
            return;
        }
        oAuthView.setVisibility(View.VISIBLE);
        ivFacebook.setVisibility(View.GONE);
        ivWechat.setVisibility(View.GONE);
        ivGoogle.setVisibility(View.GONE);
        for (String oauth : oauthTypes) {
            switch (oauth) {
                case "facebook":
                    ivFacebook.setVisibility(View.VISIBLE);
                    break;
                case "wechat":
                    ivWechat.setVisibility(View.VISIBLE);
                    break;
                case "google":
                    ivGoogle.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    @Override
    public void signInSuccess() {
        loginAccomplish = true;
        dismissProgressDialog();
        goToMainActivity();
    }

    /**
     * Proceeds only when both flags are true, so it can be called after either completion in any
     * order; finish removes the sign-in screen from the back stack.
     */
    private void goToMainActivity() {
        if (checkVersionAccomplish && loginAccomplish) {
            ActivityUtils.startActivity(MainActivity.class);
            finish();
        }
    }

    @Override
    public void googleSigninFailed() {
        disconnectGoogleClient();
    }

    @Override
    public void signInStart() {
        showProgressDialog(getString(R.string.signIn), getString(R.string.signingIn));
    }

    @Override
    public void showForceUpgradeDialog(boolean isForce, String tips, String[] buttonStr, String downloadUrl) {
        this.downloadUrl = downloadUrl;
        if (isForce) {
            // The button can fire more than once, so an earlier download task is cancelled first.
            // A null directory means a permission request is pending, and
            // onRequestPermissionsResult resumes the download.
            CommonDialog<Object> dialog = new CommonDialog<>(CommonDialog.DIALOG_APP_FORCE_UPGRADE, buttonStr, tips, new CommonDialog.DialogCallBack() {
                @Override
                public void callback(int type) {
                    //下载
                    if (mDownloadTask != null) {
                        mDownloadTask.cancel(true);
                    }
                    String downloadDir = createDownLoadUpgradeDir(SignInActivity.this,
                            true);
                    if (!TextUtils.isEmpty(downloadDir)) {
                        showLoading(getString(R.string.start_download_tips));
                        downloadAPK(downloadDir);
                    }

                }
            });
            dialog.show(getSupportFragmentManager(), "dismissGroupTips");
        } else {
            checkVersionAccomplish = true;
            etAccount.setText(getIntent().hasExtra("account") ? getIntent().getStringExtra("account") : Controller.getSavedUserName());
            etPassword.setText(Controller.getSavedPassword());
            etPassword.setImeActionLabel(getResources().getString(R.string.signIn), EditorInfo.IME_ACTION_DONE);
            etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
            etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        KeyboardUtils.hideSoftInput(SignInActivity.this);
                        handleSignIn();
                        return true;
                    }
                    return false;
                }
            });
        }
        goToMainActivity();
    }

    /**
     * Local file path reported by the finished download; the install dialog and the return from
     * the install settings screen both read it.
     */
    String installationUrl;

    /**
     * The caller shows the loading state, and onFinish hides it. A successful download stores the
     * file path and asks the user to allow installing it.
     */
    private void downloadAPK(String directory) {
        mDownloadTask = new DownLoadUpgradeFileTask(this, downloadUrl, directory, true,
                new DownLoadUpgradeFileTask.DownloadAppAccomplishListener() {
                    @Override
                    public void onAccomplishListener(String url) {
                        installationUrl = url;
                        showUnknownSourceInstall();
                    }

                    @Override
                    public void onFinish() {
                        dismissLoading();
                    }
                });

        mDownloadTask.execute();
    }


    /**
     * Returns the path of an upgrade folder under the shared file location. If read or write
     * permission is missing and isShowRequest is true, it starts a permission request and returns
     * null; with isShowRequest false it returns the path regardless. The mkdirs result is ignored,
     * so an existing folder still yields its path.
     */
    private String createDownLoadUpgradeDir(Activity activity, boolean isShowRequest) {
        int readPermission = checkCallingOrSelfPermission(PERMISSIONS_STORAGE[0]);
        int writePermission = checkCallingOrSelfPermission(PERMISSIONS_STORAGE[1]);
        if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) {
            if (isShowRequest) {
                verifyStoragePermissions(activity);
                return null;
            }
        }
        File dir = new File(FileUtils.getShareFileLocation(this).getAbsolutePath(), "upgrade");
        dir.mkdirs();
        return dir.getAbsolutePath();

    }

    /**
     * Requests both storage permissions under REQUEST_EXTERNAL_STORAGE, but only when write
     * permission is missing. Any exception is printed and swallowed, so the caller carries on.
     */
    public static void verifyStoragePermissions(Activity activity) {
        try {
            int permission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createDownLoadUpgradeDir(SignInActivity.this, false);
                String path = createDownLoadUpgradeDir(SignInActivity.this, true);
                if (!TextUtils.isEmpty(path)) {
                    if (mDownloadTask != null) {
                        mDownloadTask.cancel(true);
                    }
                    showLoading(getString(R.string.downloading));
                    downloadAPK(path);
                }
            } else {


                ToastUtils.showToast(this,
                        getString(R.string.authorization_failure));

            }
        }

    }

    /**
     * The right button depends on the platform. From Android 8.0 the app needs the per-app install
     * permission: without it the settings screen opens and installation continues in
     * onActivityResult, with it the saved file is installed directly. Earlier versions install
     * directly. The left button has no action of its own.
     */
    private void showUnknownSourceInstall() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitleStr(getString(R.string.tips));
        builder.setBodysStr(getString(R.string.install_unknown_source_app_tips));
        builder.setLeftbtnStr(getString(R.string.dialog_cancel));
        builder.setRightbtnStr(getString(R.string.action_settings));
        builder.setLeftBtnColor(R.color.color_333333);
        builder.setrRightBtnColor(R.color.color_666666);

        builder.setOnClickListener(new CustomDialog.DialogOnItemClickListener() {
            @Override
            public void rightClick() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!getPackageManager().canRequestPackageInstalls()) {
                        startInstallPermissionSettingActivity();
                    } else {
                        if (!TextUtils.isEmpty(installationUrl)) {
                            installApk(installationUrl);
                        }
                    }
                } else if (!TextUtils.isEmpty(installationUrl)) {
                    installApk(installationUrl);
                }
            }

            @Override
            public void leftClick() {

            }


        });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the system screen where the user lets this package install apps; onActivityResult
     * handles the return under request code 20.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:connect.app.sunsea");
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 20);
    }

    /**
     * For apps targeting Android 7.0 and later, handing a file: URI to another app throws. So the
     * package is shared through a FileProvider content URI with read access granted to the
     * installer. Older versions pass the file URI directly with FLAG_ACTIVITY_NEW_TASK. setFlags
     * replaces any earlier flags on the intent.
     */
    private void installApk(String installationUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this, "connect.app.sunsea.fileprovider", new File(installationUrl));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(installationUrl)),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }


    /**
     * Shared entry point for the button, the keyboard done action and automatic sign-in from
     * onCreate. Checks run in order and stop at the first failure, moving focus to the failing
     * field. The account must pass Controller.isAccountValidate, with a message naming email only
     * when phone numbers are unsupported. The password must be non-empty; whitespace counts as
     * non-empty.
     */
    @OnClick(R.id.signInButton)

    void handleSignIn() {
        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString();

        // This special account name toggles the self-region mode instead of signing in
        if ("aylasunsea".equals(account)) {
            // Flips the stored mode and applies it; both fields are cleared so the fixed name does
            // not stay in the form.
            boolean isSelfRegion = !Controller.currentRegionSelf();
            Controller.setRegionSelf(isSelfRegion);
            applySelfRegionModeChanged(isSelfRegion);
            etAccount.getText().clear();
            etPassword.getText().clear();
            return;
        }

        if (!Controller.isAccountValidate(account)) {
            showToast(Controller.isSupportPhone() ? R.string.input_correct_name_hint :
                    R.string.input_correct_name_hint_email_only);
            etAccount.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.password_required));
            etPassword.requestFocus();
            return;
        }

        mPresenter.handleSignIn(account, password);
    }

    /**
     * When switching on, a stored custom server location of -1 means none was chosen, so the first
     * OEM entry's location is taken and saved. The self-region config for that location is
     * applied, or a bare config carrying only the location when none is stored, and the region UI
     * is refreshed. Switching off restores the region of the selected country.
     */
    private void applySelfRegionModeChanged(boolean selfMode) {
        if (selfMode) {
            int loc = Controller.getCustomServerLocation();
            if (loc == -1) {
                loc = LarkConfigManager.larkAppConfig.getOemConfig().get(0).getServiceLocation();
                Controller.setCustomServerLocation(loc);
            }
            LarkAppConfig.OemConfigBean oemConfigBean = Controller.getSelfRegionConf().get(loc);
            if (oemConfigBean == null) {
                oemConfigBean = new LarkAppConfig.OemConfigBean();
                oemConfigBean.setServiceLocation(loc);
            }
            LarkConfigManager.applyOemInfo(oemConfigBean);
            handleRegionShow();
        } else {
            // The country list is loaded and matched on an IO thread, and the doOnNext region
            // reset runs there too; only handleRegionShow runs on the main thread. If no country
            // matches the selected code, map returns null, which RxJava 2 turns into an error for
            // DefaultErrorConsumer, so no reset or refresh happens.
            addDisposable(Observable.fromCallable(new Callable<List<ChooseCountryActivity.CountryBean>>() {
                @Override
                public List<ChooseCountryActivity.CountryBean> call() throws Exception {
                    return ChooseCountryActivity.getCountryList(getApplication());
                }
            }).map(new Function<List<ChooseCountryActivity.CountryBean>, ChooseCountryActivity.CountryBean>() {
                @Override
                public ChooseCountryActivity.CountryBean apply(List<ChooseCountryActivity.CountryBean> countryBeans) throws Exception {
                    String countryCode = Controller.currentCountrySelectedCode();
                    for (ChooseCountryActivity.CountryBean countryBean : countryBeans) {
                        if (countryBean.getCode().equals(countryCode)) {
                            return countryBean;
                        }
                    }
                    return null;
                }
            }).subscribeOn(Schedulers.io()).doOnNext(new Consumer<ChooseCountryActivity.CountryBean>() {
                @Override
                public void accept(ChooseCountryActivity.CountryBean countryBean) throws Exception {
                    Log.d(TAG, "accept: 4444444" + Thread.currentThread());
                    // The selected local index picks one of the country's region types; for
                    // example, index 1 resets to getRegionType()[1].
                    int selectedLocalIndex = Controller.currentCountrySelectedLocalIndex();
                    LarkConfigManager.resetRegion(countryBean.getRegionType()[selectedLocalIndex]);

                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ChooseCountryActivity.CountryBean>() {
                                   @Override
                                   public void accept(ChooseCountryActivity.CountryBean countryBean) throws Exception {
                                       Log.d(TAG, "accept: 44444441111" + Thread.currentThread());
                                       handleRegionShow();


                                   }
                               }
                            , new DefaultErrorConsumer()));

        }

    }


    @OnClick(R.id.signUp)
    void handleSignUp() {
        Intent intent = new Intent(this, SignUp1Activity.class);
        startActivity(intent);
    }

    @OnClick(R.id.facebook_login)
    void faceBookOAuthSignIn() {
        mPresenter.handleFacebookSignin(webView);
    }

    @OnClick(R.id.google_login)
    void googleSignIn() {
        Intent signInIntent;
        // Asks for the email scope and a server auth code for Constants.sGOOGLE_SERVER_CODE; false
        // means a new refresh-token code is not forced when one was already issued.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(Constants.sGOOGLE_SERVER_CODE, false)
                .requestScopes(new Scope(Scopes.EMAIL))
                .build();

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle. Both
        // failure listeners show the error message as a toast.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        showToast(connectionResult.getErrorMessage());
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.d(TAG, "onConnectionFailed: ");
                        showToast(connectionResult.getErrorMessage());
                    }
                })
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        Log.d(TAG, "onConnected: ");
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Log.d(TAG, "onConnectionSuspended: ");
                    }
                })
                .build();
        // The result comes back to onActivityResult under REQUEST_GOOGLE_SIGN_IN.
        signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, REQUEST_GOOGLE_SIGN_IN);
    }

    @OnClick(R.id.iv_wechat)
    public void wechatSignIn() {
        // With checkSignature false, the SDK skips the app signature check. If the app is not
        // installed, the user sees an error. Otherwise the reply is expected as an
        // Events.WeChatResult in onWeChatSignInResult.
        final IWXAPI wxapi = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, false);
        if (wxapi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            wxapi.sendReq(req);
        } else {
            showError(getString(R.string.wechat_install_required));
        }
    }

    @OnClick(R.id.forgotPassword)
    public void forgotPassword() {
        Intent intent = new Intent(this, ForgotPassword1Activity.class);
        // Passes whatever is typed, even an empty string, to the next screen.
        intent.putExtra("account", etAccount.getText().toString());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d(TAG, "onActivityResult: 111111" + (result == null ? null : result.getStatus()));
            if (result != null && result.isSuccess()) {
                Log.d(TAG, "onActivityResult: 2222222");
                // Get account information
                String serverAuthCode = result.getSignInAccount().getServerAuthCode();
                AylaLog.consoleLogDebug(TAG, "serverAuthCode received");
                mPresenter.handleGoogleSignin(serverAuthCode, webView);
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            Log.d(TAG, "Signed out from Google " + status);
                        }
                    });
                }

            } else {
                Log.d(TAG, "onActivityResult: 333333");
                disconnectGoogleClient();
            }
        } else if (requestCode == 20) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    if (!TextUtils.isEmpty(installationUrl))
                        installApk(installationUrl);
                }
            }
            finish();
        }
    }

    /**
     * Stops lifecycle management before disconnecting; does nothing if Google sign-in was never
     * started.
     */
    private void disconnectGoogleClient() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.stopAutoManage(this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * The hint names phone or email only when phone accounts are supported, matching the
     * validation message in handleSignIn.
     */
    private void resetHintShow() {
        etAccount.setHint(Controller.isSupportPhone() ? R.string.phone_or_email : R.string.only_email);
    }

    /**
     * Runs on the main thread because it shows toasts and calls the presenter. Denied and
     * cancelled replies each get their own message. An OK reply is used only when it answers an
     * auth request, in which case its code goes to the presenter. Every other case shows a generic
     * failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeChatSignInResult(Events.WeChatResult result) {
        BaseResp resp = result.resp;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                ToastUtils.showToast(this, R.string.wechat_request_denied);
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                ToastUtils.showToast(this, R.string.wechat_request_cancel);
                break;

            case BaseResp.ErrCode.ERR_OK:
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    //用户同意
                    SendAuth.Resp r = (SendAuth.Resp) resp;
                    mPresenter.handleWechatSignin(r.code);
                } else {
                    ToastUtils.showToast(this, R.string.wechat_request_fail);
                }
                break;
            default:
                ToastUtils.showToast(this, R.string.wechat_request_fail);
                break;
        }
    }


}
