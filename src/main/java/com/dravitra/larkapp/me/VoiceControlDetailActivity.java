/*
 * Shows a usage image for one voice assistant, chosen by the "target" extra and by whether the app
 * is currently in Chinese. initDefault reads the target and refreshUI then picks the drawable
 * through getTargetImageId, so the target has to be read before refreshUI runs.
 */
package com.dravitra.larkapp.me;

import android.os.Bundle;
import android.widget.ImageView;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;

public class VoiceControlDetailActivity extends BaseActivity {

    public static final String EXTRA_TARGET = "target";

    private String mImageTarget;
    private ImageView iv_icon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initDefault() {
        mImageTarget = getIntent().getExtras().getString(EXTRA_TARGET);
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        iv_icon = findViewById(R.id.iv_icon);

        iv_icon.setImageResource(getTargetImageId(Controller.currentIsChinese()));
    }

    /**
     * Example: target "google" gives googlehome in Chinese and googlehome_en otherwise, and an
     * unrecognised target falls back to the Chinese Echo image whatever the language.
     */
    private int getTargetImageId(boolean isChinese) {
        int imageId;
        switch (mImageTarget) {
            case "amazon":
                imageId = isChinese ? R.drawable.img_use_echo : R.drawable.img_use_echo_en;
                break;
            case "google":
                imageId = isChinese ? R.drawable.googlehome : R.drawable.googlehome_en;
                break;
            case "tmall":
                imageId = isChinese ? R.drawable.tianmao : R.drawable.tianmao_en;
                break;
            default:
                imageId = R.drawable.img_use_echo;
        }
        return imageId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_voice_control_detail;
    }

}
