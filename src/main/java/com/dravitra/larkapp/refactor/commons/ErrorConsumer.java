/*
 * Handles an error: it runs the base consumer, hides the loading indicator on the held view, then
 * chooses one toast. An AylaError uses ErrorTranslation's text, and an ApiException with code 1009
 * gets the no-connectivity string. Anything else, including an AylaError with no translation, is
 * posted to Bugly and shows the generic unknown-error string.
 */
package com.dravitra.larkapp.refactor.commons;

import android.text.TextUtils;

import com.aylanetworks.aylasdk.error.AylaError;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.base.ui.base.MvpView;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ErrorTranslation;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhouyou.http.exception.ApiException;

public class ErrorConsumer extends DefaultErrorConsumer {
    MvpView mvpView;

    public ErrorConsumer(MvpView mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        super.accept(throwable);

        // Dismissed before any branch, so the loading indicator comes down whatever the error
        // type.
        mvpView.dismissLoading();

        if (throwable instanceof AylaError) {
            String errorMessage = ErrorTranslation.translate(Utils.getApp(), (AylaError) throwable);
            // An empty translation means ErrorTranslation had no text for this error, so it falls
            // back to the generic report-and-toast path.
            if (TextUtils.isEmpty(errorMessage)) {
                showUnCaughtErrorToast(throwable);
            } else {
                mvpView.showToast(errorMessage);
            }
        } else if (throwable instanceof ApiException) {
            // 1009: no network connection
            if (((ApiException) throwable).getCode() == 1009) {
                mvpView.showToast(R.string.no_connectivity);
            } else {
                showUnCaughtErrorToast(throwable);
            }
        } else {
            showUnCaughtErrorToast(throwable);
        }
    }

    public void showUnCaughtErrorToast(Throwable throwable) {
        // The original throwable is wrapped as the cause, so the crash report keeps its stack
        // trace while it is posted as a caught exception.
        CrashReport.postCatchedException(new Throwable("bug埋点2触发", throwable));
        mvpView.showToast(StringUtils.getString(R.string.unknown_error));
    }
}
