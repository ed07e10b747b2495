/*
 * Screen for renaming the home, with the field prefilled from the intent's "name" extra. The app
 * bar's right text acts as save. Empty input shows a toast; otherwise updateHomeName sends the
 * name and the current access token through LarkProductManager. The JSON reply is parsed on the
 * main thread as a BaseBean<String>. Code 200 closes the screen, and any other code shows the
 * server message. The clear icon only empties the field.
 */
package com.dravitra.larkapp.famiry.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltebex.larkcore.api.BaseBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larkcore.user.LarkAuthProvider;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.widget.AppBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class UpdateHomeNameActivity extends BaseActivity {

    /**
     * These fields are filled by the generated view binding, so they are null until binding has
     * run.
     */
    @BindView(R.id.action_bar)
    AppBar appBar;
    @BindView(R.id.et_homename)
    EditText etHomeName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_home_name;
    }

    @Override
    protected void initDefault() {
        String currentHomeName = getIntent().getStringExtra("name");
        etHomeName.setText(currentHomeName);
        // This listener is attached in code instead of through @OnClick.
        appBar.rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length string is rejected, so a name made only of spaces is still
                // sent.
                if (TextUtils.isEmpty(etHomeName.getText().toString())) {
                    ToastUtils.showToast(UpdateHomeNameActivity.this, getString(R.string.empty_content));
                    return;
                }

                updateHomeName(etHomeName.getText().toString());
            }
        });
    }

    @OnClick(R.id.iv_clear)
    void clearContent() {
        etHomeName.setText("");
    }


    private void updateHomeName(String name) {

        // The token is read at the moment of tapping, so a refreshed token is picked up.
        String accessToken = LarkAuthProvider.getsAccessToken();
        // observeOn moves the reply to the main thread, because finish and the toast both touch
        // the UI.
        addDisposable(LarkProductManager.updateHomeName(name, accessToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String baseBeanStr) throws Exception {
                                   // The anonymous TypeToken subclass keeps the generic
                                   // BaseBean<String> type for Gson. An empty reply makes fromJson
                                   // return null, which the null check below ignores without any
                                   // message.
                                   BaseBean<String> bean = new Gson().fromJson(baseBeanStr, new TypeToken<BaseBean<String>>(){}.getType());
                                   if (bean != null) {
                                       if (bean.getCode() == 200) {
                                           UpdateHomeNameActivity.this.finish();
                                       } else {
                                           // Adding "" turns a null message into the text "null"
                                           // instead of passing null.
                                           ToastUtils.showToast(UpdateHomeNameActivity.this, bean.getMsg() + "");
                                       }
                                   }
                               }
                           },
                        new DefaultErrorConsumer() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                            }
                        }
                ));

    }

}
