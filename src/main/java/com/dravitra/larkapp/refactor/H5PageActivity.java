/*
 * Shows a web page in a LarkWebView, loading the URL passed as the "pagePath" intent extra. The
 * page decides what the back key does first; after that comes the web history, and then closing
 * the screen.
 */
package com.dravitra.larkapp.refactor;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import butterknife.BindView;

import com.peltebex.larkjs.LarkWebView;
import com.peltebex.larkjs.bridge.param.LarkJavaScriptMode;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.device.DeviceRelevantActivity;
import com.dravitra.larkapp.refactor.device.more.DeviceMoreActivity;
import com.dravitra.larkapp.refactor.device.timer.TimerListActivity;
import com.dravitra.larkapp.refactor.group.device_group.DeviceGroupMoreActivity;

public class H5PageActivity extends BaseActivity {
    @BindView(R.id.lark_webView)
    LarkWebView larkWebView;

    ImageView ivLeft;

    private String pagePath = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5page;
    }

    @Override
    protected void initDefault() {
        pagePath = getIntent().getStringExtra("pagePath");
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        Log.d(TAG, "refreshUI: " + pagePath);
        larkWebView.loadUrl(pagePath);
        larkWebView.setOnNavigateListener(new LarkWebView.OnNavigateListener() {
            @Override
            public void onNavigate(String name, LarkJavaScriptMode message) {
                openScreen(name, message);
            }
        });

        // The back icon is looked up without binding, so a layout without it is allowed.
        ivLeft = findViewById(R.id.iv_left);
        if (ivLeft != null) {
            ivLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * The app screens a page opens (see LarkWebView); the screens of one device close with it.
     */
    private void openScreen(String name, LarkJavaScriptMode message) {
        String dsn = message.stringValueFromParams("dsn");
        Intent intent;
        switch (name) {
            case "larkjs.navigate.deviceMore":
                intent = DeviceRelevantActivity.buildIntent(dsn, this, DeviceMoreActivity.class);
                intent.putExtra("dsn", dsn);
                startActivity(intent);
                break;
            case "larkjs.navigate.timerList":
                intent = DeviceRelevantActivity.buildIntent(dsn, this, TimerListActivity.class);
                intent.putExtra("dsn", dsn);
                intent.putExtra("type", message.intValueFromParams("type"));
                intent.putExtra("actionName", message.stringValueFromParams("actionName"));
                intent.putExtra("schPredicate", message.stringValueFromParams("schPredicate"));
                startActivity(intent);
                break;
            case "larkjs.navigate.deviceGroupMore":
                DeviceGroupMoreActivity.start(this, message.stringValueFromParams("groupId"),
                        message.stringValueFromParams("groupName"));
                break;
            default:
                Log.w(TAG, "openScreen: unknown " + name);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The page's phoneBackButtonListener is asked first, and a result of "true" means the page
        // handled back and nothing more happens. Any other result, including "null" when the
        // function does not exist, goes back in the web history or, when there is none, closes the
        // screen.
        larkWebView.evaluateJavascript("javascript:phoneBackButtonListener()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (!"true".equals(value)) {
                    if (larkWebView.canGoBack()) {
                        larkWebView.goBack();
                    } else {
                        H5PageActivity.super.onBackPressed();
                    }
                }
            }
        });
    }

    /**
     * Goes back without asking the page: web history first, otherwise finish; it does nothing
     * while the activity is already finishing.
     */
    public void back() {
        if (!isFinishing()) {

            if (larkWebView != null && larkWebView.canGoBack()) {
                larkWebView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown runs.
        larkWebView.destroy();
        super.onDestroy();
    }

}
