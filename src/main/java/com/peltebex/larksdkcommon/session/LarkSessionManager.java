/*
 * Keeps the signed-in session state: a static AylaUser set after login, the Ayla session manager
 * named LARK_SESSION, and the login method stored in shared preferences. closeSession clears the
 * user, the cached authorization and all Ayla sessions. getLoginType combines the user's email
 * with the stored preference to classify the login.
 */
package com.peltebex.larksdkcommon.session;

import android.util.Log;

import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.auth.CachedAuthProvider;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

public class LarkSessionManager {

    private static final String TAG = "LarkSessionManager";
    private static AylaUser mAylaUser;

    public static final String LARK_SESSION = "LarkSession";

    /*
     * {@link AylaSessionManager} 是 API 请求会话管理的基类。
     * AylaClient 内的 sessionManager 用来处理 API 请求队列和响应。
     * @return  一个 {@link AylaSessionManager} 对象
     */
    public static AylaSessionManager getAylaSessionManager() {
        // Each call looks up the session manager named LARK_SESSION on the shared AylaNetworks
        // instance.
        return AylaNetworks.sharedInstance().getSessionManager(LarkSessionManager.LARK_SESSION);
    }

    public static AylaUser getAylaUser() {
        return mAylaUser;
    }

    /**
     * @param aylaUser 登录后由 SDK 创建的包含用户 info 的对象
     */
    public static void setAylaUser(AylaUser aylaUser) {
        mAylaUser = aylaUser;
    }

    /**
     * 退出登录，关闭 session 并清除 cached 授权信息
     */
    public static void closeSession() {
        Log.d(TAG, "closeSession: ");
        // Once the user is cleared, getAylaUser returns null, so getLoginType must not run until a
        // new user is set.
        mAylaUser = null;
        CachedAuthProvider.clearCachedAuthorization(Utils.getApp());
        AylaNetworks.sharedInstance().closeSessions();
    }

    private static final String LARK_SDK_COMMON_SP = "LARK_SDK_COMMON_SP";

    private static final String SP_LOGIN_TYPE = "SP_LOGIN_TYPE";

    public static void recordEmailSigned() {
        // recordPhoneSigned writes "phone" to the same key, so whichever of the two runs last
        // decides the stored value.
        SPUtils.getInstance(LARK_SDK_COMMON_SP).put(SP_LOGIN_TYPE, "email");
    }

    public static void recordPhoneSigned() {
        SPUtils.getInstance(LARK_SDK_COMMON_SP).put(SP_LOGIN_TYPE, "phone");
    }

    @Deprecated
    public static boolean isEmailLogin() {
        return "email".equals(SPUtils.getInstance(LARK_SDK_COMMON_SP).getString(SP_LOGIN_TYPE));
    }

    public static LOGIN_TYPE getLoginType() {
        // This check runs before the stored preference, so an email containing this domain counts
        // as WECHAT even when "email" was recorded. It requires a set user whose email is
        // non-null.
        if (getAylaUser().getEmail().contains("@aylanetworks.wechat.com")) {
            return LOGIN_TYPE.WECHAT;
        } else if ("email".equals(SPUtils.getInstance(LARK_SDK_COMMON_SP).getString(SP_LOGIN_TYPE))) {
            return LOGIN_TYPE.EMAIL;
        } else
            return LOGIN_TYPE.PHONE;
    }

    public enum LOGIN_TYPE{EMAIL,PHONE,WECHAT}
}
