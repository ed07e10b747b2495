/*
 * An H5PageActivity that closes itself the same way DeviceRelevantActivity does. It reads
 * "match_key" in onCreate, registers a DeviceRelevantEvent and releases it in onDestroy.
 * buildIntent carries the key and the page path under "pagePath".
 */
package com.dravitra.larkapp.refactor.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dravitra.larkapp.refactor.H5PageActivity;

public class DeviceRelevantH5PageActivity extends H5PageActivity {

    private String match_key;
    private DeviceRelevantActivity.DeviceRelevantEvent eventBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        match_key = getIntent().getStringExtra("match_key");
        // Created after super.onCreate; it finishes this page when its device leaves the device
        // list or reports an error.
        eventBean = new DeviceRelevantActivity.DeviceRelevantEvent(match_key, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBean.release();
        eventBean = null;
    }

    /**
     * @param pagePath h5 页面链接
     */

    public static Intent buildIntent(String match_key, Context context, String pagePath) {
        Intent intent = new Intent(context, DeviceRelevantH5PageActivity.class);
        // Without an activity context the intent needs FLAG_ACTIVITY_NEW_TASK to start.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("match_key", match_key);
        intent.putExtra("pagePath", pagePath);
        return intent;
    }
}
