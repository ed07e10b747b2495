package com.peltebex.larkcore.api;

/**
 * data of GET /api/v1/products/icon/{pid}: {"icon_url":"https://…/icon.png"}.
 */
public class IconInfoBean {

    private String icon_url;

    public String getIcon_url() {
        return icon_url;
    }
}
