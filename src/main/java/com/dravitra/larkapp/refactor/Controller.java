/*
 * Static helpers that keep login details, region and country choices, server index, per-region OEM
 * config, install version and device lists in SharedPreferences through SPUtils. Most values share
 * the default preferences file, while avatars and device lists use named files. Getters supply
 * defaults when nothing is stored, and isAccountValidate combines regex checks with the saved
 * region flag and the current OEM config to decide whether an account name is accepted.
 */
package com.dravitra.larkapp.refactor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltebex.larksdkcommon.config.LarkAppConfig;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.dravitra.larkapp.refactor.widget.MultiLanguageUtil;
import com.dravitra.larkapp.region.ChooseCountryActivity;

import java.util.HashMap;
import java.util.Map;

public class Controller {

    /**
     * Keys in the default preferences file; the avatar and device-list helpers use separately
     * named files instead.
     */
    private static final String SP_USERNAME = "SP_USERNAME";
    private static final String SP_PASSWORD = "SP_PASSWORD";
    private static final String SP_AUTO_SIGNIN = "SP_AUTO_SIGNIN";

    private static final String SP_REGION_SELF = "SP_REGION_SELF";
    private static final String SP_REGION_COUNTRY_CODE = "SP_REGION_COUNTRY_CODE";
    private static final String SP_REGION_COUNTRY_PHONE_CODE = "SP_REGION_COUNTRY_PHONE_CODE";
    private static final String SP_LAST_INSTALL_VERSION_NAME = "SP_LAST_INSTALL_VERSION_NAME";

    public static void saveUserName(String userName) {
        SPUtils.getInstance().put(SP_USERNAME, userName);
    }

    public static void savePassword(String password) {
        SPUtils.getInstance().put(SP_PASSWORD, password);
    }

    public static void saveAutoSignin(boolean autoSignin) {
        SPUtils.getInstance().put(SP_AUTO_SIGNIN, autoSignin);
    }

    public static String getSavedUserName() {
        return SPUtils.getInstance().getString(SP_USERNAME, "");
    }

    public static String getSavedPassword() {
        return SPUtils.getInstance().getString(SP_PASSWORD, "");
    }

    private static final String SP_USER_AVATAR_URL = "SP_USER_AVATAR_URL";

    /**
     * Avatars live in their own preferences file named user_avatar, one entry per user name, so
     * each account keeps its own URL.
     */
    public static void saveAvatarUrl(String userName, String avatarUrl) {
        SPUtils.getInstance("user_avatar", Context.MODE_PRIVATE)
                .put(userName, avatarUrl);
    }

    public static String getAvatarUrl(String userName) {
        return SPUtils.getInstance("user_avatar", Context.MODE_PRIVATE).getString(userName);
    }

    /**
     * Auto sign-in needs a saved user name, a saved password and the stored flag all set; the flag
     * reads false when never saved.
     */
    public static boolean isAutoSignin() {
        return !TextUtils.isEmpty(getSavedUserName())
                && !TextUtils.isEmpty(getSavedPassword())
                && SPUtils.getInstance().getBoolean(SP_AUTO_SIGNIN);
    }

    /**
     * 是否中文
     */
    public static boolean currentIsChinese() {
        return MultiLanguageUtil.currentIsChinese(Utils.getApp());
    }

    public static void setRegionSelf(boolean isSelf) {
        SPUtils.getInstance().put(SP_REGION_SELF, isSelf);
    }

    public static boolean currentRegionSelf() {
        return SPUtils.getInstance().getBoolean(SP_REGION_SELF);
    }

    //已选国家/地区代码 例如 zh
    public static String currentCountrySelectedCode() {
        return SPUtils.getInstance().getString(SP_REGION_COUNTRY_CODE);
    }

    //已选国家/地区电话区号，去掉 "+" 例如 86
    public static String currentCountrySelectedPhoneCode() {
        // Any plus sign is removed from the stored phone code, so +86 is returned as 86.
        return SPUtils.getInstance().getString(SP_REGION_COUNTRY_PHONE_CODE).replace("+","");
    }

    /**
     * 区域国际索引
     */
    private static final String REGION_COUNTRY_TYPE_INDEX = "region_country_type_index";

    /**
     * Defaults to 0 when no index has been saved.
     */
    public static int currentCountrySelectedLocalIndex() {
        return SPUtils.getInstance().getInt(REGION_COUNTRY_TYPE_INDEX, 0);
    }

    public static void saveCountrySelectedCode(String code) {//zh cn 之类的
        Log.d("wyj999", "saveCountrySelectedCode: " + code);
        // The trailing true writes with commit instead of apply, so the value is stored before the
        // call returns; the other three-argument puts here do the same.
        SPUtils.getInstance().put(SP_REGION_COUNTRY_CODE, code, true);
    }

    public static void saveCountrySelected(ChooseCountryActivity.CountryBean countryBean) {//zh cn 之类的
        Log.d("wyj999", "saveCountrySelected: " + countryBean.getCode());
        SPUtils.getInstance().put(SP_REGION_COUNTRY_CODE, countryBean.getCode(), true);
        SPUtils.getInstance().put(SP_REGION_COUNTRY_PHONE_CODE, countryBean.getPhone_code(), true);
    }

    public static void saveCountrySelectedLocalIndex(int index) {
        SPUtils.getInstance().put(REGION_COUNTRY_TYPE_INDEX, index, true);
    }


    private static final String SERVER_LOCATION = "server_location";

    //返回值为服务器索引
    public static int getCustomServerLocation() {
        // Returns -1 when no server has been chosen, keeping that case apart from any saved index.
        return SPUtils.getInstance().getInt(SERVER_LOCATION, -1);
    }

    public static void setCustomServerLocation(int serviceLocation) {
        SPUtils.getInstance().put(SERVER_LOCATION, serviceLocation, true);
    }

    private static final String MAP_SELF_REGION_CONF = "SelfRegionConf";

    public static void saveSelfRegionConf(Map<Integer, LarkAppConfig.OemConfigBean> oemMap) {
        // The map is stored as one JSON string; Gson writes the Integer keys as strings and the
        // TypeToken in getSelfRegionConf reads them back as Integer.
        String jsonString = new Gson().toJson(oemMap);
        SPUtils.getInstance().put(MAP_SELF_REGION_CONF, jsonString, true);
    }

    public static Map<Integer, LarkAppConfig.OemConfigBean> getSelfRegionConf() {

        Map<Integer, LarkAppConfig.OemConfigBean> oemMap = null;
        String jsonString = SPUtils.getInstance().getString(MAP_SELF_REGION_CONF);
        Gson gson = new Gson();
        try {
            oemMap = gson.fromJson(jsonString,
                    new TypeToken<Map<Integer, LarkAppConfig.OemConfigBean>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing value, a parse failure or a null parse result all yield an empty map, so
        // callers never get null.
        return oemMap == null ? new HashMap<>() : oemMap;
    }

    public static String getLastInstallVersionName() {
        // When nothing is saved yet the running version name is returned, so a first install reads
        // as matching the current version.
        return SPUtils.getInstance().getString(SP_LAST_INSTALL_VERSION_NAME, AppUtils.getAppVersionName());
    }

    public static void saveInstallVersionName() {
        SPUtils.getInstance().put(SP_LAST_INSTALL_VERSION_NAME, AppUtils.getAppVersionName());
    }

    /**
     * Phone-number accounts are allowed only when the self region flag is not set.
     */
    public static boolean isSupportPhone() {
        return !currentRegionSelf();
    }

    public static boolean isOemConfiged(){
        return LarkConfigManager.currentOemConfigBean != null
                && !TextUtils.isEmpty(LarkConfigManager.currentOemConfigBean.getOemId());
    }

    public static void saveDeviceList(String deviceListName, String value){
        // The preferences file and the key inside it are both named by deviceListName, so each
        // list gets its own file.
        SPUtils.getInstance(deviceListName, Context.MODE_PRIVATE)
                .put(deviceListName, value);
    }

    public static String getDeviceList(String deviceListName){
         return SPUtils.getInstance(deviceListName, Context.MODE_PRIVATE).getString(deviceListName);
    }

    /**
     * 邮箱或手机号验证
     *
     * @param userAccount 传入的用户账户
     */
    public static boolean isAccountValidate(String userAccount) {

        //1 邮箱验证
        boolean res =  RegexUtils.isEmail(userAccount);
        
        // A valid email is accepted in every region; phone numbers are checked only when
        // isSupportPhone allows them, otherwise a non-email fails.
        if(res) {
            return true;
        }

        // The last digit of the OEM service location picks the check: 21 gives 21 % 10 = 1 and
        // needs an exact mobile-number match, while 22 accepts any text that is not blank after
        // trimming.
        if(isSupportPhone()) {
            //严格手机号验证
            if (LarkConfigManager.currentOemConfigBean.getServiceLocation() % 10 == 1) {
                res = RegexUtils.isMobileExact(userAccount);
            } else {
                //其他手机号验证 不严格验证 手机号最少不少于1位
                res = !StringUtils.isTrimEmpty(userAccount);
            }
        }

        return res;
    }
}
