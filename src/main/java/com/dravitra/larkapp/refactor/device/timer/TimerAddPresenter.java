/*
 * Presenter that turns schedule create and update requests into LarkDeviceManager calls and
 * reports the outcome to a TimerAddView. Every method follows the same pattern. Results are
 * switched to the Android main thread and the loading indicator is shown on subscribe. On success
 * the indicator is dismissed and optionSuccess runs; on error the throwable goes to an error
 * consumer and optionFailed runs. Each subscription is passed to addDisposable.
 */
package com.dravitra.larkapp.refactor.device.timer;

import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class TimerAddPresenter extends MvpPresenter<TimerAddView> {
    /**
     * Called by NormalTimerAddActivity when no existing timer is being edited; the activity builds
     * the actions array, with either one or three entries.
     */
    public void createNormalSchedule(String dsn, String schPredicate, AylaScheduleAction[] actions, String actionName, String time, int[] daysOfWeek, boolean switchOn) {
        // The trailing true and switchOn are passed straight through to LarkDeviceManager.
        Disposable disposable = LarkDeviceManager.createNormalSchedule(dsn, schPredicate, actions, actionName, time, daysOfWeek, switchOn, true)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().showLoading("");
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getMvpView().dismissLoading();
                        getMvpView().optionSuccess();
                    }
                }, new ErrorConsumer(getMvpView()) {

                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A plain Throwable (not a subclass) is the "no free slot" error: the user
                        // sees the add_timing_tips text itself; subclasses go to ErrorConsumer.
                        if (e.getClass().isAssignableFrom(Throwable.class)) {
                            getMvpView().showError(getString(R.string.add_timing_tips));
                        } else {
                            super.accept(e);
                        }
                        // Loading is dismissed after the error is reported in both branches.
                        getMvpView().dismissLoading();
                        getMvpView().optionFailed();
                    }
                });
        addDisposable(disposable);
    }

    /**
     * Updates the schedule with this name; the view receives null as loading text, where creation
     * passes an empty string.
     */
    public void updateSchedule(String dsn, String time, int[] daysOfWeek, String scheduleName, AylaScheduleAction[] actions) {
        addDisposable(LarkDeviceManager.updateNormalSchedule(dsn, time, daysOfWeek, scheduleName, actions).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().showLoading(null);
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getMvpView().dismissLoading();
                        getMvpView().optionSuccess();
                    }
                }, new ErrorConsumer(getMvpView()) {

                    @Override
                    public void accept(Throwable e) throws Exception {
                        super.accept(e);
                        getMvpView().dismissLoading();
                        getMvpView().optionFailed();
                    }
                })
        );
    }

    /**
     * Updates a looper schedule by name from a start and end time, duration and interval instead
     * of actions; its errors go to a DefaultErrorConsumer, which is built without the view.
     */
    public void updateLooperSchedule(String dsn, String startTime, String endTime, int duration, int interval, int[] daysOfWeek, String scheduleName) {
        addDisposable(LarkDeviceManager.updateLooperSchedule(dsn, startTime, endTime, duration, interval, daysOfWeek, scheduleName).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().showLoading(null);
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getMvpView().dismissLoading();
                        getMvpView().optionSuccess();
                    }
                }, new DefaultErrorConsumer() {

                    @Override
                    public void accept(Throwable e) throws Exception {
                        super.accept(e);
                        getMvpView().dismissLoading();
                        getMvpView().optionFailed();
                    }
                })
        );
    }


    /**
     * Creates a looper schedule, passing true as the last argument as createNormalSchedule does.
     */
    public void createLooperSchedule(String dsn, String startTime, String endTime, int duration, int interval, int[] daysOfWeek) {
        addDisposable(LarkDeviceManager.createLooperSchedule(dsn, startTime, endTime, duration, interval, daysOfWeek, true)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().showLoading(null);
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getMvpView().dismissLoading();
                        getMvpView().optionSuccess();
                    }
                }, new ErrorConsumer(getMvpView()) {

                    @Override
                    public void accept(Throwable e) throws Exception {
                        // ErrorConsumer dismisses the loading indicator.
                        super.accept(e);
                        getMvpView().optionFailed();
                    }
                })
        );
    }
}
