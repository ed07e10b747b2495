/*
 * One page of a property's datapoint history from apiv1/properties/<key>/datapoints.json, e.g.
 * {"datapoints":[{"datapoint":{"created_at":"2024-01-01T00:00:00Z","value":1}}],
 * "meta":{"next_page":"..."}}. Filled by Gson; value keeps whatever JSON type the cloud sent.
 */
package com.peltebex.larksdkcommon.group.beans;

import java.util.List;

public class PropertyDatapointsBean {

    private List<DatapointsBean> datapoints;
    private MetaBean meta;

    public List<DatapointsBean> getDatapoints() {
        return datapoints;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public static class MetaBean {

        /**
         * Cursor of the next page, handed back as "next"; null on the last page.
         */
        private String next_page;

        public String getNext_page() {
            return next_page;
        }
    }

    /**
     * Pages read by date overlap at their boundary, and the merge drops repeats through a
     * LinkedHashSet, so two entries with the same time and value are equal.
     */
    public static class DatapointsBean {

        private DatapointBean datapoint;

        public DatapointBean getDatapoint() {
            return datapoint;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DatapointsBean)) return false;
            DatapointsBean that = (DatapointsBean) o;
            return datapoint == null ? that.datapoint == null : datapoint.equals(that.datapoint);
        }

        @Override
        public int hashCode() {
            return datapoint == null ? 0 : datapoint.hashCode();
        }

        public static class DatapointBean {

            private String created_at;
            private Object value;

            public String getCreated_at() {
                return created_at;
            }

            public Object getValue() {
                return value;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof DatapointBean)) return false;
                DatapointBean that = (DatapointBean) o;
                return (created_at == null ? that.created_at == null : created_at.equals(that.created_at))
                        && (value == null ? that.value == null : value.equals(that.value));
            }

            @Override
            public int hashCode() {
                return 31 * (created_at == null ? 0 : created_at.hashCode()) + (value == null ? 0 : value.hashCode());
            }
        }
    }
}
