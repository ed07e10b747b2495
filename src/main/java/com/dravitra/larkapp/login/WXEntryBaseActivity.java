/*
 * Receives WeChat SDK callbacks in an activity with no layout and forwards them over EventBus.
 * onCreate posts a string event, passes the launching intent to the API, then finishes at once.
 */
package com.dravitra.larkapp.login;

import android.app.Activity;
import android.os.Bundle;

import com.dravitra.larkapp.common.Constants;
import com.dravitra.larkapp.common.Events;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryBaseActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    public static String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().post("EVENT_WECHART_UPLOADED");
        api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, false);
        // The API reports what the intent carries to onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses reach any subscriber on the default EventBus wrapped in Events.WeChatResult;
        // requests are ignored.
        EventBus.getDefault().post(new Events.WeChatResult(baseResp));
    }
}
