/*
 * One group as the cloud's group REST calls return it: the list call gives an array of these, the
 * single, create, rename and device add/remove calls give one, e.g.
 * {"group":{"key":12,"name":"<storage JSON>","device_count":2,"devices":[{"product_name":"Plug",
 * "dsn":"AC000W000000001","key":345,"connection_status":"Online"}]}}. Filled by Gson.
 */
package com.peltebex.larksdkcommon.group.beans;

import java.util.List;

public class GetGroupResultBean {

    private GroupBean group;

    public GroupBean getGroup() {
        return group;
    }

    public static class GroupBean {

        /**
         * A primitive int, so callers can compare two group keys with == and !=.
         */
        private int key;
        /**
         * The JSON string BaseGroupBean.getStorageName wrote (display name, type, time, params).
         */
        private String name;
        private int device_count;
        private List<DevicesBean> devices;

        public int getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public int getDevice_count() {
            return device_count;
        }

        public List<DevicesBean> getDevices() {
            return devices;
        }

        public static class DevicesBean {

            private String product_name;
            private String dsn;
            private int key;
            /**
             * Compared with AylaDevice.ConnectionStatus.Online.getStringValue(), e.g. "Online".
             */
            private String connection_status;

            public String getProduct_name() {
                return product_name;
            }

            public String getDsn() {
                return dsn;
            }

            public int getKey() {
                return key;
            }

            public String getConnection_status() {
                return connection_status;
            }
        }
    }
}
