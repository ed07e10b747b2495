/*
 * Base of the screens that start with the country/region row (sign in, sign up, forgot password).
 * The row shows the chosen country, or in self-region mode the custom server region; tapping it
 * opens ChooseCountryActivity, or ChooseRegionActivity in self-region mode. handleRegionShow runs
 * from refreshUI and again after a region was chosen; subclasses override it to follow the new
 * region and call super.
 */
package com.dravitra.larkapp.refactor.login;

import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.region.ChooseCountryActivity;
import com.dravitra.larkapp.region.ChooseRegionActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public abstract class CountryBaseActivity<P extends MvpPresenter> extends BaseActivity<P> {

    private static final int REQUEST_CHOOSE_REGION = 101;

    /**
     * Filled in by CountryBaseActivity_ViewBinding.
     */
    @BindView(R.id.tv_region)
    TextView tvRegion;

    @Override
    protected void refreshUI() {
        super.refreshUI();
        handleRegionShow();
    }

    protected void handleRegionShow() {
        if (Controller.currentRegionSelf()) {
            tvRegion.setText(customRegionName(Controller.getCustomServerLocation()));
            return;
        }
        final String countryCode = Controller.currentCountrySelectedCode();
        final int localIndex = Controller.currentCountrySelectedLocalIndex();
        addDisposable(Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                List<ChooseCountryActivity.CountryBean> countryBeans = ChooseCountryActivity.getCountryList(getApplication());
                for (ChooseCountryActivity.CountryBean countryBean : countryBeans) {
                    if (!countryBean.isHead() && countryBean.getCode().equals(countryCode)) {
                        // A country served by a production and a development region names the
                        // development one.
                        if (countryBean.getRegionType().length > 1 && localIndex == 1) {
                            return countryBean.getName() + " (" + getString(R.string.dev_region) + ")";
                        }
                        return countryBean.getName();
                    }
                }
                return getString(R.string.layout_choose_country);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String name) throws Exception {
                        if (tvRegion != null) {
                            tvRegion.setText(name);
                        }
                    }
                }, new DefaultErrorConsumer()));
    }

    /**
     * e.g. 13 gives "United States (Development)".
     */
    private String customRegionName(int serviceLocation) {
        String name;
        switch (serviceLocation % 10) {
            case 3:
                name = getString(R.string.layout_region_us);
                break;
            case 4:
                name = getString(R.string.layout_region_europe);
                break;
            default:
                name = getString(R.string.layout_region_mainland);
                break;
        }
        return serviceLocation > 10 ? name + " (" + getString(R.string.dev_region) + ")" : name;
    }

    @OnClick(R.id.ll_region)
    void chooseRegion() {
        Class<?> target = Controller.currentRegionSelf() ? ChooseRegionActivity.class : ChooseCountryActivity.class;
        startActivityForResult(new Intent(this, target), REQUEST_CHOOSE_REGION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_REGION && resultCode == RESULT_OK) {
            handleRegionShow();
        }
    }
}
