/*
 * View contract for the category screen: show product categories, where null is possible on
 * failure, and show the online gateways available for selection.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.view;

import com.peltebex.base.ui.base.MvpView;
import com.peltebex.larkcore.api.ProductTypesBean;
import com.dravitra.larkapp.device.beans.LarkDevice;

import java.util.List;

public interface DeviceCategoryListView extends MvpView {
    void showList(List<ProductTypesBean> productTypesBeanList);

    void showGatewayList(List<LarkDevice> gatewayList);
}
