/*
 * Settings screen with change-password, delete-account and sign-out entries. refreshUI shows the
 * change-password row only for email or phone logins. Deletion and sign-out each ask for
 * confirmation first, then hand off to SettingPresenter, which reports back through
 * signoutSuccess, deleteAccountSuccess or deleteAccountFailed. Both success callbacks start
 * SignInActivity in a cleared task.
 */
package com.dravitra.larkapp.refactor.me.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.peltebex.larksdkcommon.session.LarkSessionManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.me.ChangePasswordActivity;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.login.SignInActivity;

public class SettingActivity extends BaseActivity<SettingPresenter> implements ISettingView {

    /**
     * Change-password row; the binding class wires its clicks to show_password, and refreshUI
     * hides it for logins other than email or phone.
     */
    @BindView(R.id.uil_password)
    View changePasswordView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();

        // show only when login with phone or email
        LarkSessionManager.LOGIN_TYPE loginType = LarkSessionManager.getLoginType();
        if (loginType == LarkSessionManager.LOGIN_TYPE.EMAIL || loginType == LarkSessionManager.LOGIN_TYPE.PHONE) {
            changePasswordView.setVisibility(View.VISIBLE);
        } else {
            changePasswordView.setVisibility(View.GONE);
        }
    }

    /**
     * The clear-task flags remove the whole back stack, so pressing Back on the sign-in screen
     * cannot return to a signed-in screen.
     */
    @Override
    public void signoutSuccess() {
        Log.d(TAG, "signoutSuccess: ");
        Intent intent = new Intent(SettingActivity.this, SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Same navigation as signoutSuccess, preceded by a toast confirming the deletion.
     */
    @Override
    public void deleteAccountSuccess() {
        Log.d(TAG, "deleteAccountSuccess: ");
        showToast(getString(R.string.account_deleted));

        Intent intent = new Intent(SettingActivity.this, SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Closes the progress dialog the presenter opened and tells the user; the screen stays open,
     * so deletion can be tried again.
     */
    @Override
    public void deleteAccountFailed() {
        dismissProgressDialog();
        showToast(getString(R.string.account_deleted_failed));
    }


    /**
     * Only the positive button starts deletion; the negative button has no listener and just
     * closes the dialog.
     */
    @OnClick(R.id.uil_destroy)
    void delete_account() {
        new AlertDialog.Builder(SettingActivity.this)
                .setTitle(R.string.delete_account_title)
                .setMessage(R.string.delete_account_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        mPresenter.deleteAccount();

                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * Sign-out starts only after the user confirms; cancelling leaves the session untouched.
     */
    @OnClick(R.id.btn_signout)
    void signOut() {
        new AlertDialog.Builder(SettingActivity.this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.confirm_sign_out)
                .setMessage(R.string.confirm_sign_out_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mPresenter.signOut();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    @OnClick(R.id.uil_password)
    void show_password() {
        ActivityUtils.startActivity(ChangePasswordActivity.class);
    }

}
