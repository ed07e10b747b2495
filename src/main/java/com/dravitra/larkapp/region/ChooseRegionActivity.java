/*
 * Lets the user pick one of six region rows and enter an OEM id, app id and app secret for it,
 * then saves and applies that configuration. The chosen code lives in regionType. It starts from
 * Controller's stored location and changes on each row click. After each change, setSelectedRegion
 * redraws the check marks and refills the three fields from the per-region map that Controller
 * keeps. On confirm, handleConfirm validates the input, writes the entry for regionType back into
 * that map, stores the location, applies the entry and closes with RESULT_OK.
 */
package com.dravitra.larkapp.region;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larksdkcommon.config.LarkAppConfig;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;

import java.util.Map;

public class ChooseRegionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by ChooseRegionActivity_ViewBinding, not by initView; handleConfirm and
     * setSelectedRegion read the three EditText fields, so they must be bound before those run.
     */
    @BindView(R.id.ll_select_area)
    LinearLayout llSelectArea;
    @BindView(R.id.oem_et)
    EditText oemEditText;
    @BindView(R.id.appid_et)
    EditText appidEditText;
    @BindView(R.id.appsecret_et)
    EditText appsecretEditText;
    /**
     * These rows, check marks and the check box are looked up in initView and stay null until it
     * runs.
     */
    LinearLayout llMainlandChina;
    LinearLayout llEuropeanRegion;
    LinearLayout llUSRegion;
    LinearLayout llMainlandChinaDev;
    LinearLayout llUSRegionDev;
    LinearLayout llEuropeanRegionDev;
    ImageView ivMainland;
    ImageView ivEurope;
    ImageView ivUs;
    ImageView ivMainlandDev;
    ImageView ivUsDev;
    ImageView ivEuropeDev;
    CheckBox chbTerms;

    /**
     * Code of the chosen row: 1, 3 and 4 for ll_mainland, ll_us and ll_europe, and 11, 13 and 14
     * for their _dev rows. It selects the visible check mark and is also the key into the saved
     * per-region map.
     */
    int regionType;
    @BindView(R.id.ll_select_area_dev)
    LinearLayout llSelectAreaDev;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_region;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Looks up the unbound views and routes all six rows and the terms text to onClick. It then
     * seeds regionType from Controller before calling setSelectedRegion, so the first screen shows
     * the stored region and its saved values.
     */
    public void initView() {
        llMainlandChina = findViewById(R.id.ll_mainland);
        llEuropeanRegion = findViewById(R.id.ll_europe);
        llUSRegion = findViewById(R.id.ll_us);

        llMainlandChinaDev = findViewById(R.id.ll_mainland_dev);
        llUSRegionDev = findViewById(R.id.ll_us_dev);
        llEuropeanRegionDev = findViewById(R.id.ll_europe_dev);

        ivMainland = findViewById(R.id.iv_mainland);
        ivEurope = findViewById(R.id.iv_europe);
        ivUs = findViewById(R.id.iv_us);
        ivMainlandDev = findViewById(R.id.iv_mainland_dev);
        ivEuropeDev = findViewById(R.id.iv_europe_dev);
        ivUsDev = findViewById(R.id.iv_us_dev);
        chbTerms = findViewById(R.id.chb_terms);

        llMainlandChina.setOnClickListener(this);
        llEuropeanRegion.setOnClickListener(this);
        llUSRegion.setOnClickListener(this);
        llMainlandChinaDev.setOnClickListener(this);
        llUSRegionDev.setOnClickListener(this);
        llEuropeanRegionDev.setOnClickListener(this);
        findViewById(R.id.tv_terms).setOnClickListener(this);

        // If the stored code matches no row, every check mark stays hidden, but that code is still
        // used to look up saved values.
        regionType = Controller.getCustomServerLocation();
        setSelectedRegion();
    }

    @Override
    protected void initDefault() {

    }

    /**
     * Runs on a tv_right click. The checks run in order and stop at the first failure: an
     * unchecked terms box shows an error, then an empty OEM id, app id or app secret each shows
     * its own toast. Input made only of spaces is trimmed to empty and is rejected too.
     */
    @OnClick(R.id.tv_right)
    void handleConfirm() {
        if (!chbTerms.isChecked()) {
            showError(getString(R.string.agree_terms_and_policies));
            return;
        }
        String oemid = oemEditText.getText().toString().trim();
        if (oemid.isEmpty()) {
            ToastUtils.showToast(getApplicationContext(), R.string.oemid_required);
            return;
        }
        String appid = appidEditText.getText().toString().trim();
        if (appid.isEmpty()) {
            ToastUtils.showToast(getApplicationContext(), R.string.appid_required);
            return;
        }
        String appsecret = appsecretEditText.getText().toString().trim();
        if (appsecret.isEmpty()) {
            ToastUtils.showToast(getApplicationContext(), R.string.appsecret_required);
            return;
        }
        // The whole map is fetched, one entry is replaced and the whole map is saved. Entries for
        // other regions survive, and an existing entry for the same regionType is overwritten.
        Map<Integer, LarkAppConfig.OemConfigBean> oemConfigBeanMap = Controller.getSelfRegionConf();
        LarkAppConfig.OemConfigBean oemConfigBean = new LarkAppConfig.OemConfigBean();
        oemConfigBean.setAppId(appid);
        oemConfigBean.setAppSecret(appsecret);
        oemConfigBean.setOemId(oemid);
        // regionType is used both as the bean's service location and as its map key.
        oemConfigBean.setServiceLocation(regionType);
        oemConfigBeanMap.put(regionType, oemConfigBean);
        // initView reads this stored location the next time the screen opens, so it is saved
        // together with the map and the applied bean.
        Controller.setCustomServerLocation(regionType);
        Controller.saveSelfRegionConf(oemConfigBeanMap);
        LarkConfigManager.applyOemInfo(oemConfigBean);

        // RESULT_OK tells a caller that started this screen for a result that a configuration was
        // applied; leaving with back skips this.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * A region row only updates regionType and the display; nothing is saved until handleConfirm.
     * The terms text opens LicenseAndPrivacyActivity and leaves regionType unchanged. Other ids
     * are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_mainland:
                regionType = 1;
                setSelectedRegion();
                break;
            case R.id.ll_us:
                regionType = 3;
                setSelectedRegion();
                break;
            case R.id.ll_europe:
                regionType = 4;
                setSelectedRegion();
                break;
            case R.id.ll_mainland_dev:
                regionType = 11;
                setSelectedRegion();
                break;
            case R.id.ll_us_dev:
                regionType = 13;
                setSelectedRegion();
                break;
            case R.id.ll_europe_dev:
                regionType = 14;
                setSelectedRegion();
                break;
            case R.id.tv_terms:
                startActivity(new Intent(this, LicenseAndPrivacyActivity.class));
                break;
        }
    }

    public void setRegionVisibility(int regionType) {
        switch (regionType) {
            case 1:
                llMainlandChina.setVisibility(View.VISIBLE);
                break;
            case 3:
                llUSRegion.setVisibility(View.VISIBLE);
                break;
            case 4:
                llEuropeanRegion.setVisibility(View.VISIBLE);
                break;
            case 11:
                llMainlandChinaDev.setVisibility(View.VISIBLE);
                break;
            case 13:
                llUSRegionDev.setVisibility(View.VISIBLE);
                break;
            case 14:
                //测试欧洲
                llEuropeanRegionDev.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows the check mark of the row whose code equals regionType and hides the other five.
     * INVISIBLE keeps their space, so the rows do not shift. It then refills the fields from the
     * saved map: switching to 13 with a saved entry shows its three values, and switching without
     * one clears all three. Edits that were not saved are lost on every switch.
     */
    public void setSelectedRegion() {
        ivMainland.setVisibility(regionType == 1 ? View.VISIBLE : View.INVISIBLE);
        ivUs.setVisibility(regionType == 3 ? View.VISIBLE : View.INVISIBLE);
        ivEurope.setVisibility(regionType == 4 ? View.VISIBLE : View.INVISIBLE);
        ivMainlandDev.setVisibility(regionType == 11 ? View.VISIBLE : View.INVISIBLE);
        ivUsDev.setVisibility(regionType == 13 ? View.VISIBLE : View.INVISIBLE);
        ivEuropeDev.setVisibility(regionType == 14 ? View.VISIBLE : View.INVISIBLE);
        Map<Integer, LarkAppConfig.OemConfigBean> map = Controller.getSelfRegionConf();
        LarkAppConfig.OemConfigBean oemConfigBean = map.get(regionType);
        if (oemConfigBean != null) {
            oemEditText.setText(oemConfigBean.getOemId());
            appidEditText.setText(oemConfigBean.getAppId());
            appsecretEditText.setText(oemConfigBean.getAppSecret());
        } else {
            oemEditText.getText().clear();
            appidEditText.getText().clear();
            appsecretEditText.getText().clear();
        }
    }
}
