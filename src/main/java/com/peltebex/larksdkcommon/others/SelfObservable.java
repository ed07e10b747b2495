/*
 * Variant of Observable.create that ties cleanup to a SelfObservableOnSubscribe source. Once the
 * stream completes, errors or is disposed, the Disposables and Volley requests the source
 * collected are released.
 */
package com.peltebex.larksdkcommon.others;

import com.android.volley.Request;

import io.reactivex.Observable;
import io.reactivex.annotations.CheckReturnValue;
import io.reactivex.annotations.SchedulerSupport;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.plugins.RxJavaPlugins;

public abstract class SelfObservable<T> extends Observable<T> {

    @CheckReturnValue
    @SchedulerSupport(SchedulerSupport.NONE)
    public static <T> Observable<T> create(SelfObservableOnSubscribe<T> source) {
        ObjectHelper.requireNonNull(source, "source is null");
        // doFinally runs once after onComplete, onError or dispose. It clears the
        // CompositeDisposable, which disposes its members, and cancels each non-null request.
        // Because clear keeps the container usable, the same source can collect again on a later
        // subscription.
        return RxJavaPlugins.onAssembly(new ObservableCreate<T>(source)).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                source.compositeDisposable.clear();
                for (Request request : source.aylaAPIRequests)
                {
                    if(request!=null)
                    {
                        request.cancel();
                    }
                }

            }
        });
    }

}
