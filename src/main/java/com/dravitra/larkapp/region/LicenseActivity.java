/*
 * Shows either the license text or the privacy text from app assets in a WebView. The "type" extra
 * picks which text, and Controller.currentIsChinese picks between the zh and us asset folders.
 */
package com.dravitra.larkapp.region;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;

public class LicenseActivity extends BaseActivity {

    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_license;
    }

    @Override
    protected void initDefault() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = findViewById(R.id.webview);
        TextView textView = findViewById(R.id.tv_title);
        // A missing extra gives 0, which is the license; every non-zero value, not only 1, gives
        // the privacy text.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            textView.setText(R.string.license);
        } else {
            textView.setText(R.string.privacy);
        }
        String loadUrl;
        // For example, type 1 with a non-Chinese setting loads us/user_privacy.html. The title and
        // the page use the same type test, so they always match.
        if (Controller.currentIsChinese()) {
            loadUrl = type == 0 ? "file:///android_asset/license/zh/user_license.html" : "file:///android_asset/license/zh/user_privacy.html";
        } else {
            loadUrl = type == 0 ? "file:///android_asset/license/us/user_license.html" : "file:///android_asset/license/us/user_privacy.html";
        }
        webView.loadUrl(loadUrl);
    }
}
