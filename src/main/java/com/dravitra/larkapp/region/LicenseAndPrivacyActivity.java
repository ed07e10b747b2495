/*
 * Menu screen whose two rows each open LicenseActivity. The license row passes type 0 and the
 * privacy row passes type 1, and LicenseActivity uses that value for both its title and its page.
 */
package com.dravitra.larkapp.region;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;

public class LicenseAndPrivacyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_license_privacy;
    }

    @Override
    protected void initDefault() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.ll_license).setOnClickListener(this);
        findViewById(R.id.ll_privacy).setOnClickListener(this);
    }

    /**
     * Each click starts a new LicenseActivity on top of this screen, which stays on the back
     * stack, so back returns here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_license:
                startActivity(new Intent(this, LicenseActivity.class).putExtra("type", 0));
                break;
            case R.id.ll_privacy:
                startActivity(new Intent(this, LicenseActivity.class).putExtra("type", 1));
                break;
        }
    }
}
