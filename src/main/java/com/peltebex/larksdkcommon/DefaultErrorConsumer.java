/*
 * Logs any Throwable handed to it as an error with its message and stack trace, for use as an
 * RxJava error callback.
 */
package com.peltebex.larksdkcommon;

import android.util.Log;

import io.reactivex.functions.Consumer;

public class DefaultErrorConsumer implements Consumer<Throwable> {

    private static final String TAG = "DefaultErrorConsumer";

    @Override
    public void accept(Throwable throwable) throws Exception {
        Log.e(TAG, "error happened: " + throwable.getMessage(), throwable);
    }
}
