/*
 * Base subscribe logic that records the Volley requests and Rx disposables it starts, so
 * SelfObservable.create can cancel and dispose them when the stream ends.
 */
package com.peltebex.larksdkcommon.others;

import com.android.volley.Request;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashSet;
import java.util.Set;

public abstract class SelfObservableOnSubscribe<T> implements ObservableOnSubscribe<T> {



    //保存请求和disposable
    Set<Request> aylaAPIRequests = new HashSet<>();
    /**
     * Both collections are package-private so that SelfObservable can read them directly.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    public void selfAddDisposable2List(Disposable disposable)
{
    compositeDisposable.add(disposable);
}
    /**
     * The HashSet keeps one entry per request object and accepts null; SelfObservable skips nulls
     * when cancelling.
     */
    public void selfAddRequest2List(Request request)
    {
        aylaAPIRequests.add(request);
    }


}
