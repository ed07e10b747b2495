/*
 * Shows a full-screen splash while the server region config is applied on an io thread. After a
 * two-second delay it opens SignInActivity and finishes itself. The config comes either from a
 * user-defined server location or from the selected, or defaulted, country in the country list.
 * That choice sets the OEM settings that sign-in later reads from LarkConfigManager.
 */
package com.dravitra.larkapp.refactor.login;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.config.LarkAppConfig;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.region.ChooseCountryActivity;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initDefault() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate so it acts on the window the base class set up.
        ScreenUtils.setFullScreen(this);

    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // delay runs only after the config has been applied, so SignInActivity never starts before
        // it.
        addDisposable(loadRegionConfig()
                .delay(2, TimeUnit.SECONDS)
                .subscribe(o -> {
                    ActivityUtils.startActivity(SignInActivity.class);
                    finish();
                }, new DefaultErrorConsumer()));
    }

    /**
     * Emits a single placeholder object once LarkConfigManager.applyOemInfo has run.
     */
    private Observable<Object> loadRegionConfig() {
        return Observable.fromCallable(() -> {
            if (Controller.currentRegionSelf()) {
                //不通过选择国家配置的服务器，通过读取选择的自定义服务器获取服务区域配置信息
                int customServicesLocation = Controller.getCustomServerLocation();
                // The stored custom location is used as the key into the self-defined region map.
                LarkConfigManager.applyOemInfo(Controller.getSelfRegionConf().get(customServicesLocation));
            } else {
                try {
                    List<ChooseCountryActivity.CountryBean> countryList = ChooseCountryActivity.getCountryList(getApplication());
                    //获取当前服务区域索引
                    int localIndex = Controller.currentCountrySelectedLocalIndex();
                    ChooseCountryActivity.CountryBean checked = null;
                    //非标题项，未选中时用作默认选择
                    List<ChooseCountryActivity.CountryBean> selectableCountries = new ArrayList<>();
                    ChooseCountryActivity.CountryBean cn = null;
                    ChooseCountryActivity.CountryBean foreign = null;
                    // Stops at the first checked country; cn, foreign and selectableCountries
                    // matter only when nothing is checked, in which case the whole list is
                    // scanned.
                    for (ChooseCountryActivity.CountryBean countryBean : countryList) {
                        if (countryBean.isChecked()) {
                            checked = countryBean;
                            break;
                        }
                        if (countryBean.getCode().equals("42")) {
                            cn = countryBean;
                        }
                        if (countryBean.getCode().equals("203")) {
                            foreign = countryBean;
                        }
                        if (!countryBean.isHead()) {
                            selectableCountries.add(countryBean);
                        }
                    }
                    // Defaults, in order: the only selectable country; otherwise cn for a Chinese
                    // UI; otherwise foreign; otherwise the first selectable country.
                    if (checked == null) {
                        if (selectableCountries.size() != 1) {
                            if (Controller.currentIsChinese() && cn != null) {
                                checked = cn;
                            } else if (foreign != null) {
                                checked = foreign;
                            } else if (!selectableCountries.isEmpty()) {
                                checked = selectableCountries.get(0);
                            }
                        } else {
                            checked = selectableCountries.get(0);
                        }
                    }
                    // The chosen or defaulted country is saved, so the next launch finds it
                    // checked.
                    Controller.saveCountrySelected(checked);
                    LarkAppConfig.OemConfigBean data = null;
                    for (LarkAppConfig.OemConfigBean item : LarkConfigManager.larkAppConfig.getOemConfig()) {
                        // localIndex picks one entry of the country's region type array, which is
                        // matched against each OEM config's service location. If nothing matches,
                        // data stays null.
                        if (checked.getRegionType()[localIndex] == item.getServiceLocation()) {
                            data = item;
                            break;
                        }
                    }
                    LarkConfigManager.applyOemInfo(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    LarkConfigManager.applyOemInfo(null);
                }
            }
            return new Object();
        }).subscribeOn(Schedulers.io());
    }

}
