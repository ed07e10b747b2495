/*
 * Runs the timer-schedule requests for TimerListActivity and reports the results through
 * ITimerView. Each method wraps a LarkDeviceManager call in an Rx chain. The chain shows a loading
 * indicator on subscribe and hides it in doFinally, which runs on success, error or disposal.
 * Results are delivered on the Android main thread, and every subscription is passed to
 * addDisposable. Errors first reach ErrorConsumer, and then delete and update tell the view which
 * schedule failed so it can redraw from its unchanged data.
 */
package com.dravitra.larkapp.refactor.device.timer;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.device.beans.TimingData;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class TimerPresenter extends MvpPresenter<ITimerView> {

    /**
     * Turns the raw schedule list into TimingData and hands it to showTimerList; an empty source
     * list gives an empty list, which the view shows as its empty state.
     */
    public void getSchedule(final String dsn, final String schPredicate, final int type) {
        addDisposable(
                LarkDeviceManager.getSchedule(dsn, schPredicate, type)
                        .map(new Function<List<Object[]>, List<TimingData>>() {
                            @Override
                            public List<TimingData> apply(List<Object[]> objects) throws Exception {
                                List<TimingData> timingList = new ArrayList<>();
                                // Each entry is a pair: index 0 holds the AylaSchedule and index 1
                                // its AylaScheduleAction array. An entry with any other shape
                                // throws here, and the error goes to ErrorConsumer. For example,
                                // three pairs give three TimingData in the same order.
                                for (Object[] object: objects) {
                                    TimingData data = new TimingData();
                                    data.setSchedule((AylaSchedule) object[0]);
                                    data.setActions((AylaScheduleAction[]) object[1]);
                                    timingList.add(data);
                                }
                                return timingList;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                getMvpView().showLoading(null);
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                getMvpView().dismissLoading();
                            }
                        })
                        .subscribe(new Consumer<List<TimingData>>() {
                            @Override
                            public void accept(List<TimingData> timingDataList) throws Exception {
                                getMvpView().showTimerList(timingDataList);
                            }
                        }, new ErrorConsumer(getMvpView())));
    }

    /**
     * Reports success with the name passed in, not one read from the response, whose value is
     * ignored.
     */
    public void deleteSchedule(final String dsn, final String scheduleName) {
        addDisposable(
                LarkDeviceManager.deleteSchedule(dsn, scheduleName)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                getMvpView().dismissLoading();
                            }
                        })
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                getMvpView().showLoading("");
                            }
                        })
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                getMvpView().deleteScheduleSuccess(scheduleName);
                            }
                        }, new ErrorConsumer(getMvpView()) {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                // After the shared error handling, lets the view redraw rows from
                                // the list that still holds this schedule.
                                getMvpView().deleteScheduleActiveFailed(scheduleName);
                            }
                        }));
    }

    public void updateScheduleActive(String dsn, final String scheduleName, boolean active) {
        addDisposable(
                LarkDeviceManager.updateScheduleActive(dsn, scheduleName, active)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                getMvpView().showLoading("");
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                getMvpView().dismissLoading();
                            }
                        })
                        .subscribe(new Consumer<AylaSchedule>() {
                            @Override
                            public void accept(AylaSchedule schedule) throws Exception {
                                // Success uses the name and active flag from the schedule that
                                // came back, so the view stores the confirmed state rather than
                                // the requested one.
                                getMvpView().updateScheduleActiveSuccess(schedule.getName(), schedule.isActive());
                            }
                        }, new ErrorConsumer(getMvpView()) {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                // Uses the requested name because no schedule came back, so the
                                // view can redraw the switch from its old state.
                                getMvpView().updateScheduleActiveFailed(scheduleName);
                            }
                        }));
    }

}
