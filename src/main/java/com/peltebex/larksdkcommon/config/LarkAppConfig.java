/*
 * Read-only model of the app config whose nested classes mirror the JSON nesting: per-location
 * credentials in OemConfigBean, and tab bar colors and entries in TabBarBean. Keys absent from the
 * file leave fields null, or 0 for serviceLocation. Only OemConfigBean has setters, so its entries
 * alone can be changed after loading.
 */
package com.peltebex.larksdkcommon.config;

import java.util.List;

/**
 * The app config (assets/app_config.json), parsed by Gson in LarkConfigManager.loadAppJson:
 * applicationId, the OAuth sign-ins offered, one OEM entry per service location and the bottom
 * tabs. Gson fills the lists as ArrayLists, so callers may remove items.
 */
public class LarkAppConfig {

    private String applicationId;
    private List<String> appOAuth;
    private List<OemConfigBean> oemConfig;
    private TabBarBean tabBar;

    public String getApplicationId() {
        return applicationId;
    }

    public List<String> getAppOAuth() {
        return appOAuth;
    }

    public List<OemConfigBean> getOemConfig() {
        return oemConfig;
    }

    public TabBarBean getTabBar() {
        return tabBar;
    }

    public static class OemConfigBean {
        private String oemId;
        private String appId;
        private String appSecret;
        /**
         * 1 Sunsea, 2 China, 3 USA, 4 Europe (field); 11-14 the same regions (development).
         */
        private int serviceLocation;

        public String getOemId() {
            return oemId;
        }

        public void setOemId(String oemId) {
            this.oemId = oemId;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public void setAppSecret(String appSecret) {
            this.appSecret = appSecret;
        }

        /**
         * Returns 0 when the key is missing, which is none of the documented location codes.
         */
        public int getServiceLocation() {
            return serviceLocation;
        }

        public void setServiceLocation(int serviceLocation) {
            this.serviceLocation = serviceLocation;
        }

        /**
         * Built from the fields directly, so a missing value prints as null.
         */
        @Override
        public String toString() {
            // The secret is not logged.
            return "OemConfigBean{oemId='" + oemId + "', appId='" + appId + "', serviceLocation=" + serviceLocation + "}";
        }
    }

    public static class TabBarBean {
        /**
         * Colors are kept as the raw strings from the file; nothing here parses or checks them.
         */
        private String color;
        private String selectedColor;
        private List<ListBean> list;

        public String getColor() {
            return color;
        }

        public String getSelectedColor() {
            return selectedColor;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * A list of key/value pairs rather than one string; picking the pair for a given key
             * is up to the caller.
             */
            private List<TitleBean> title;
            private String iconPath;
            /**
             * The underscore stays because Gson by default matches JSON keys to field names
             * exactly, so renaming the field would stop this value from loading.
             */
            private String iconPath_selected;
            private String pagePath;

            /**
             * The list is returned as held, so changes made through it alter the config itself.
             */
            public List<TitleBean> getTitle() {
                return title;
            }

            public String getIconPath() {
                return iconPath;
            }

            public String getIconPath_selected() {
                return iconPath_selected;
            }

            public String getPagePath() {
                return pagePath;
            }

            public static class TitleBean {
                private String key;
                private String value;

                public String getKey() {
                    return key;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }
}
