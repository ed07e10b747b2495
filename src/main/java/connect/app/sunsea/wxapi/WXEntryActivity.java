package connect.app.sunsea.wxapi;

import com.dravitra.larkapp.login.WXEntryBaseActivity;

/**
 * The activity WeChat starts with its answer (&lt;application id&gt;.wxapi.WXEntryActivity), as
 * named by @WechatEntryAnnotation on SignInActivity.
 */
public class WXEntryActivity extends WXEntryBaseActivity {
}
