/*
 * An H5 page under an app bar titled with the "title" extra (e.g. the help centre); the page is
 * the "pagePath" extra, loaded and navigated as in H5PageActivity.
 */
package com.dravitra.larkapp.me;

import android.text.TextUtils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.H5PageActivity;

public class AppBarH5PageActivity extends H5PageActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_bar_h5page;
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            appBarCenterText(title);
        }
    }
}
