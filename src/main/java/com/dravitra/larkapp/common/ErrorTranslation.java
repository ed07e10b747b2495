/*
 * Turns an AylaError into a localized message string for display. translate first looks for a JSON
 * object embedded in the error message and maps its "code" field to a string resource; when that
 * yields nothing it hands the error to translateForAyla, which branches on the error subclass.
 * Server errors are matched by HTTP status and then by fragments of the raw response text, and
 * auth errors by the exact "error" text in their JSON detail, through the two private lookup
 * methods. The fallback path reads strings through the Ayla SDK's shared context, not the
 * caller's, and either public method may return null when nothing matches.
 */
package com.dravitra.larkapp.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.NetworkError;
import com.aylanetworks.aylasdk.error.ServerError;
import com.aylanetworks.aylasdk.error.TimeoutError;
import com.dravitra.larkapp.R;

import org.json.JSONObject;

/**
 * Utility class to convert Ayla errors to localized Strings
 */
public class ErrorTranslation {
	
	/**
	 * HTTP status codes that translateForAyla maps to fixed messages; any other status falls
	 * through to getLocalizedServerErrorString.
	 */
	private static final int SERVER_ERROR_NOT_FOUND = 404; //not found
    private static final int SERVER_ERROR_TOKEN_EXPIRE = 403; //token expire
    private static final int SERVER_ERROR_TIMEOUT = 408; //time out
    

    // 分析错误
    public static String translate(Context context, AylaError error) {
        // Stays null unless a listed code is found, and a null result is what triggers the
        // fallback below.
        String result = null;
        // 0 is not a valid resource id, so an unlisted code makes the getString call below throw;
        // the catch swallows it and result stays null.
        int errorMessageId = 0;
        // A null error or empty message skips parsing entirely; translateForAyla(null) then
        // returns null because no instanceof test matches.
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            // error code: 1001
            String originErrorMsg = error.getMessage();
            try {
                // Cuts from the first '{' to the last '}' inclusive, dropping text around the
                // JSON: a message like fail {"code":"1001"} x gives {"code":"1001"}. With no '{'
                // indexOf returns -1 and substring throws, which the catch absorbs.
                String jsonStr = originErrorMsg.substring(originErrorMsg.indexOf("{"), originErrorMsg.lastIndexOf("}") + 1);
                JSONObject jsonObject = new JSONObject(jsonStr);
                // optString returns an empty string when "code" is absent, so the switch never
                // sees null; a numeric 1001 in the JSON is read as the string "1001" and still
                // matches.
                String errorCode = jsonObject.optString("code");
                switch (errorCode) {
                    case "1001":
                        // 邮箱 /密码错误
                        errorMessageId = R.string.invalid_email_password;
                        break;
                    case "1002":
                        // 用户账号重复
                        errorMessageId = R.string.phone_registered;
                        break;
                    case "1003":
                        // 无效的手机号
                        errorMessageId = R.string.phone_not_valid;
                        break;
                    case "1011":
                        // 验证码错误
                        errorMessageId = R.string.sms_is_wrong;
                        break;
                    case "1021":
                        // 密码格式错误
                        errorMessageId = R.string.password_is_not_valid;
                        break;
                    case "1022":
                        // 账号不存在
                        errorMessageId = R.string.invalid_email_password;
                        break;
                    case "1031":
                        // 注册已达上限
                        errorMessageId = R.string.register_limit;
                        break;
                    case "5001":
                        // 用户不存在
                        errorMessageId = R.string.user_is_not_exists;
                        break;
                    case "5011":
                        // app不存在
                        errorMessageId = R.string.app_is_not_exists;
                        break;
                    case "5012":
                        // appid不存在
                        errorMessageId = R.string.appid_is_not_exists;
                        break;
                    case "5021":
                        // 短信发送失败
                        errorMessageId = R.string.sms_send_fail;
                        break;
                    case "5031":
                        // oemid内容不对
                        errorMessageId = R.string.oemid_wrong;
                        break;
                    case "5041":
                        // 通知Ayla绑定失败
                        errorMessageId = R.string.notice_ayla_fail;
                        break;
                    case "5051":
                        // accesstoken为空
                        errorMessageId = R.string.accesstoken_not_exists;
                        break;
                    case "5052":
                        // accesstoken已过期
                        errorMessageId = R.string.accesstoken_expired;
                        break;
                    case "5053":
                        // refreshtoken为空
                        errorMessageId = R.string.refreshtoken_not_exists;
                        break;
                    case "5101":
                        //未知错误
                        errorMessageId = R.string.unknown_error;
                        break;
                    case "5102":
                        //网络异常
                        errorMessageId = R.string.network_exception;
                        break;
                    case "5103":
                        //io异常
                        errorMessageId = R.string.io_exception;
                        break;
                }
                // Example: code "1011" selects sms_is_wrong and result becomes that text; an
                // unlisted code such as "9999" leaves the id at 0, getString throws, and result
                // stays null.
                result = context.getString(errorMessageId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //因为其他错误也需要解析, 因此如果其他错误还需要进行解析, 这里是保留了原有的错误解析逻辑
        if (TextUtils.isEmpty(result)) {
            // Runs whenever the JSON path produced nothing, including when the message held no
            // JSON at all, so plain SDK errors still get a message.
            result = translateForAyla(error);
        }
        return result;
    }

    /**
     * Maps by error subclass; any other subclass, or null, returns null. It takes no Context, so
     * every string comes from the context held by AylaNetworks.sharedInstance().
     */
    public static String translateForAyla(AylaError error) {
        String errorMessage = null;

        if (error instanceof ServerError) {
            ServerError serverError = (ServerError) error;
            String msg = serverError.getMessage();
            Log.e("ServerError", "translateForAyla: " + msg);
            // Example: a 404 gets resource_not_found directly, while a 422 carrying a validation
            // body goes to the default branch for text matching.
            switch (serverError.getServerResponseCode()) {
                case SERVER_ERROR_NOT_FOUND:
                    errorMessage = AylaNetworks.sharedInstance().getContext()
                            .getResources().getString(R.string.resource_not_found);
                    break;
                case SERVER_ERROR_TOKEN_EXPIRE:
                    errorMessage = AylaNetworks.sharedInstance().getContext()
                            .getResources().getString(R.string.token_expired);
                    break;
                case SERVER_ERROR_TIMEOUT:
                    errorMessage = AylaNetworks.sharedInstance().getContext()
                            .getResources().getString(R.string.server_time_out);
                    break;
                default:
                    // See if we can match up for a defined message, otherwise show unknown error
                    try {
                        // getLocalizedServerErrorString always returns some resource id, with
                        // unknown_error as the last resort, so this catch guards the resource read
                        // rather than the lookup.
                        int resId = getLocalizedServerErrorString(msg);
                        errorMessage = AylaNetworks.sharedInstance().getContext()
                                .getResources().getString(resId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else if (error instanceof AuthError) {
            try {
                // The detail message is expected to be a JSON object whose "error" field holds the
                // server text; non-JSON input or a missing field throws, the catch absorbs it, and
                // the result stays null.
                String errMsg = ((AuthError) error).getDetailMessage();
                Log.e("AuthError", "translateForAyla: " + errMsg);
                String err = new JSONObject(errMsg).getString("error");
                // Example: {"error":"Your account is locked."} yields your_account_is_locked; any
                // unlisted text yields unauthorized.
                errorMessage = AylaNetworks.sharedInstance().getContext()
                        .getResources().getString(getLocalizedAuthErrorString(err));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (error instanceof NetworkError) {
            // Network and timeout errors need no parsing: each maps to one fixed message.
            errorMessage = AylaNetworks.sharedInstance().getContext()
                    .getResources().getString(R.string.no_connectivity);
        } else if (error instanceof TimeoutError) {
            errorMessage = AylaNetworks.sharedInstance().getContext()
                    .getResources().getString(R.string.request_time_out);
        }

        // Null for unhandled subclasses or when parsing or a resource read failed; translate
        // passes this null on to its caller.
        return errorMessage;
    }

    /**
     * Tests the raw server message for known JSON fragments in order and returns the first match's
     * resource id. Matching is plain substring search, so spacing and quoting must equal the
     * server text exactly; e.g. a body containing "email":["has already been taken"] yields
     * email_has_been_taken.
     */
    private static int getLocalizedServerErrorString(String msg) {
        int resId;
        // Null or empty text maps straight to unknown_error, so the caller always gets a usable
        // id.
        if (TextUtils.isEmpty(msg)) return R.string.unknown_error;

        // Here 2 interesting part: the resource id and the string we want to translate
        if (msg.contains("\"email\":[\"has already been taken\"]")) {
            resId = R.string.email_has_been_taken;
        } else if (msg.contains("\"password\":[\"must be between 8 and 128 characters long, have at " +
                "least one number or special character, one upper case letter, " +
                "and one lower case letter\"]")) {
            resId = R.string.password_format;
        } else if (msg.contains("\"current_password\":[\"is invalid\"]")) {
            resId = R.string.password_is_wrong;
        } else if (msg.contains("\"confirmation_token\":[\"is invalid\"]")) {
            resId = R.string.Verification_code_is_invalid;
        } else if (msg.contains("\"base\":[\"You have to confirm your account before continuing.\"")) {
            // This fragment and the already-granted one leave off the closing bracket, so they
            // still match when the array holds further messages after the first.
            resId = R.string.you_have_to_confirm_your_account_before_continuing;
        } else if (msg.contains("\"email\":[\"was already confirmed, please try signing in\"]")) {
            resId = R.string.email_has_been_taken;
        } else if (msg.contains("\"reset_password_token\":[\"is invalid\"]")) {
            resId = R.string.Verification_code_is_invalid;
        } else if (msg.contains("\"user_id\":[\"can't be the same as owner\"]")) {
            resId = R.string.can_not_same_owner;
        } else if (msg.contains("\"user_id\":[\"User ID is already granted for that resource\"")) {
            resId = R.string.user_id_is_already_granted_for_that_resource;
        } else if (msg.contains("\"user_email\":[\"doesn't exist for the current OEM\"]")) {
            resId = R.string.user_is_not_exists;
        } else {
            resId = R.string.unknown_error;
        }

        return resId;
    }

    /**
     * Compares the whole auth error text case-insensitively against known messages; unlike the
     * server lookup it needs an exact match, not a substring. A null text matches nothing, since
     * equalsIgnoreCase(null) is false, and ends at the final else.
     */
    private static int getLocalizedAuthErrorString(String msg) {
        int resId;
        // Here 2 interesting part: the resource id and the string we want to translate
        if ("Invalid app_id".equalsIgnoreCase(msg)) {
            resId = R.string.invalid_email_password;
        } else if ("Your account is locked.".equalsIgnoreCase(msg)) {
            resId = R.string.your_account_is_locked;
        } else if ("Your access token is invalid".equalsIgnoreCase(msg)) {
            resId = R.string.your_access_token_is_invalid;
        } else if ("Your access token has expired".equalsIgnoreCase(msg)) {
            resId = R.string.your_access_token_has_expired;
        } else if ("Your access token is not linked with this application".equalsIgnoreCase(msg)) {
            resId = R.string.your_access_token_is_not_linked_with_this_application;
        } else if ("Could not find application".equalsIgnoreCase(msg)) {
            resId = R.string.could_not_find_application;
        } else if ("Could not authenticate access code".equalsIgnoreCase(msg)) {
            resId = R.string.could_not_authenticate_access_code;
        } else if ("You must provide a client object".equalsIgnoreCase(msg)) {
            resId = R.string.you_must_provide_a_client_object;
        } else if ("Login fails.".equalsIgnoreCase(msg)) {
            resId = R.string.login_failed;
        } else if ("This application is not approved by Ayla Networks.".equalsIgnoreCase(msg)) {
            resId = R.string.this_application_is_not_approved_by_ayla;
        } else if ("The authentication token is invalid.".equalsIgnoreCase(msg)) {
            resId = R.string.the_authentication_token_is_invalid;
        } else if ("The refresh token is invalid.".equalsIgnoreCase(msg)) {
            resId = R.string.the_refresh_token_is_invalid;
        } else if ("Could not find this application for sign-up!".equalsIgnoreCase(msg)) {
            resId = R.string.could_not_find_this_application_for_sign_up;
        } else if ("You are forbidden to perform this operation".equalsIgnoreCase(msg)) {
            resId = R.string.you_are_forbidden_to_perform_this_operation;
        } else if ("Missing OEM parameter.".equalsIgnoreCase(msg)) {
            resId = R.string.missing_oem_parameter;
        } else if ("Unauthorized".equalsIgnoreCase(msg)) {
            resId = R.string.unauthorized;
        } else if ("Invalid Json format".equalsIgnoreCase(msg)) {
            resId = R.string.invalid_json_format;
        } else if ("An unexpected error. Please try again later".equalsIgnoreCase(msg)) {
            resId = R.string.an_unexpected_error_please_try_again_later;
        } else if ("You are already signed in.".equalsIgnoreCase(msg)) {
            resId = R.string.you_are_already_sign_in;
        } else if ("You need to sign in or sign up before continuing.".equalsIgnoreCase(msg)) {
            resId = R.string.you_need_to_sign_in_or_sign_up_before_continuing;
        } else if ("You have to confirm your account before continuing.".equalsIgnoreCase(msg)) {
            resId = R.string.you_have_to_confirm_your_account_before_continuing;
        } else if ("Invalid email or password.".equalsIgnoreCase(msg)) {
            resId = R.string.invalid_email_password;
        } else if ("Invalid authentication token.".equalsIgnoreCase(msg)) {
            resId = R.string.invalid_authentication_token;
        } else if ("Your account was not activated yet.".equalsIgnoreCase(msg)) {
            resId = R.string.your_account_was_not_activated_yet;
        } else if ("Your session expired, please sign in again to continue.".equalsIgnoreCase(msg)) {
            resId = R.string.your_session_expired_please_sign_in_again_to_continue;
        } else if ("Your account has note been approved by an administrator yet.".equalsIgnoreCase(msg)) {
            resId = R.string.your_account_has_not_been_approved_by_an_administrator_yet;
        } else if ("The email address has not signed up for an account.".equalsIgnoreCase(msg)) {
            resId = R.string.the_email_address_has_not_signed_up_for_an_account;
        } else {
            // Any unlisted text falls back to the generic unauthorized message, whereas the server
            // lookup falls back to unknown_error.
            resId = R.string.unauthorized;
        }

        return resId;
    }
}
