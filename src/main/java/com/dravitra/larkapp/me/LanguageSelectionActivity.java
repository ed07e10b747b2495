/*
 * Lets the user choose Chinese or English and, on confirm, changes the app language and restarts
 * the main screen only when the choice differs from the language in effect at setup. refreshUI
 * wires the two items and marks the current language, onClick moves the mark, and onComplete
 * compares the mark with isChinese to either call restartMain or simply go back.
 */
package com.dravitra.larkapp.me;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.widget.MultiLanguageUtil;
import com.dravitra.larkapp.widget.LanguageSelectionItemLayout;

public class LanguageSelectionActivity extends BaseActivity implements View.OnClickListener {

    LanguageSelectionItemLayout lsi_chinese;
    LanguageSelectionItemLayout lsi_english;
    boolean isChinese;

    /**
     * @param id 两个ItemLayout的ID
     *           <p>
     *           选中Item
     */
    private void selectLanguage(int id) {
        // Exactly one item ends up marked when id belongs to one of them; any other id leaves both
        // unmarked.
        lsi_chinese.setCurrentRight(id == lsi_chinese.getId());
        lsi_english.setCurrentRight(id == lsi_english.getId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lsi_chinese:
                selectLanguage(R.id.lsi_chinese);
                break;
            case R.id.lsi_english:
                selectLanguage(R.id.lsi_english);
                break;
        }
    }

    @OnClick(R.id.tv_right)
    void onComplete() {
        // Example: the app is in Chinese and the user marks English, so the Chinese item is
        // unmarked while isChinese is true, giving restartMain(false); confirming the language
        // already in use just goes back.
        if (lsi_chinese.getCurrentRight()) {
            if (!isChinese) {
                restartMain(true);
            } else {
                onBackPressed();
            }
        } else {
            if (isChinese) {
                restartMain(false);
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * @param isChinese
     * 用isChinese选择语言
     *
     * 切换语言后，重启主页
     */
    private void restartMain(boolean isChinese) {
        // The language is stored as 1 for Chinese and 0 otherwise before the main screen is
        // started, so that screen opens under the new setting.
        MultiLanguageUtil.getInstance().updateLanguage(isChinese ? 1 : 0);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void initDefault() {

    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        lsi_chinese = findViewById(R.id.lsi_chinese);
        lsi_english = findViewById(R.id.lsi_english);
        lsi_chinese.setOnClickListener(this);
        lsi_english.setOnClickListener(this);


        isChinese = Controller.currentIsChinese();
        selectLanguage(isChinese ? R.id.lsi_chinese : R.id.lsi_english);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_language_selection;
    }
}
