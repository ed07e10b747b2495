package com.dravitra.larkapp.me;

import android.content.Intent;
import android.view.View;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.AppUtils;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.H5PageActivity;

public class VoiceControlActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initDefault() {

    }

    @Override
    public void onClick(View v) {
        String url = "";
        switch (v.getId()) {
            case R.id.btn_google: {
                // Encoding the app name keeps spaces or other special characters from breaking the
                // query string.
                url = "file:///android_asset/help/voiceControl/GoogleHome/detail.html?appName=" + Utils.urlEncode(AppUtils.getAppName(this));
                break;
            }
            case R.id.btn_amazon: {
                url = "file:///android_asset/help/voiceControl/Echo/detail.html?appName=" + Utils.urlEncode(AppUtils.getAppName(this));
                break;
            }
            case R.id.btn_tmall: {
                url = "file:///android_asset/help/voiceControl/Aligenie/detail.html?appName=" + Utils.urlEncode(AppUtils.getAppName(this));
                break;
            }
        }
        jumpWeb(url);
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        findViewById(R.id.btn_amazon).setOnClickListener(this);
        findViewById(R.id.btn_google).setOnClickListener(this);
        findViewById(R.id.btn_tmall).setOnClickListener(this);
    }

    private void jumpWeb(String url) {
        // The extras "title" and "pagePath" carry the heading and the local page URL, and both are
        // set on every launch.
        Intent intent = new Intent(this, AppBarH5PageActivity.class);
        intent.putExtra("title", getString(R.string.user_voice_hint));
        intent.putExtra("pagePath", url);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_voice_control;
    }

}
