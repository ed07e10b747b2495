/*
 * Fills the add-device category screen and its gateway picker. getProductCategoryList first shows
 * the category list cached as JSON under a language-specific key, then fetches a fresh list on the
 * main thread, shows it and writes it back to the same cache. If the fetch fails, the view is told
 * to show null only when the cache parsed to nothing. getGatewayList reads the app-wide device
 * list once and keeps only gateways that are online.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.presenter;

import android.util.Log;

import com.aylanetworks.aylasdk.AylaDevice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.api.ProductTypesBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.view.DeviceCategoryListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class DeviceCategoryListPresenter extends MvpPresenter<DeviceCategoryListView> {
    public static final String ADD_DEVICE_LIST_CHINESE = "add_device_list_chinese";
    public static final String ADD_DEVICE_LIST_ENGLISH = "add_device_list_english";

    public void getProductCategoryList(String connectType) {
        // The key depends on the current language, so the Chinese and English lists are cached
        // separately and never overwrite each other.
        String cacheFileName = Controller.currentIsChinese() ? ADD_DEVICE_LIST_CHINESE : ADD_DEVICE_LIST_ENGLISH;
        List<ProductTypesBean> productTypesBeanList = new Gson().fromJson(Controller.getDeviceList(cacheFileName),
                new TypeToken<List<ProductTypesBean>>() {
                }.getType());
        // An empty or missing cache shows nothing here, and the network result below fills the
        // list later.
        if (productTypesBeanList != null && productTypesBeanList.size() > 0) {
            getMvpView().showList(productTypesBeanList);
        }

        // The same language check picks the first argument: "0" when Chinese, "1" otherwise.
        addDisposable(LarkProductManager.getProductCategoryList(Controller.currentIsChinese() ? "0" : "1", connectType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ProductTypesBean>>() {
                    @Override
                    public void accept(List<ProductTypesBean> productTypesBeans) throws Exception {
                        Log.d(TAG, "accept: ");
                        getMvpView().showList(productTypesBeans);
                        // The list is stored under the key of the language it was requested in.
                        Controller.saveDeviceList(cacheFileName, new Gson().toJson(productTypesBeans));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "error: ", throwable);
                        // Only a null cache parse leads to showList(null), so a cached empty list
                        // "[]" leaves the screen unchanged on error.
                        if (productTypesBeanList == null) {
                            getMvpView().showList(null);
                        }
                    }
                })
        );
    }

    public void getGatewayList() {
        List<LarkDevice> list = new ArrayList<>();
        List<LarkDevice> allDevice = MainActivity.getAllDevices();
        // Only devices that are gateways and report Online are kept. The list may be empty, and it
        // is still passed to the view.
        for (LarkDevice larkDevice : allDevice) {
            if (larkDevice.isAylaDeviceGateway()
                    && larkDevice.getAylaDevice().getConnectionStatus() == AylaDevice.ConnectionStatus.Online) {
                list.add(larkDevice);
            }
        }
        getMvpView().showGatewayList(list);
    }
}
