/*
 * Item of the product types list parsed for getProductCategoryList. Each item is a first-level
 * type with a name and an id, plus its list of second-level entries. Every field is plain state
 * reached through a getter and setter pair.
 */
package com.peltebex.larkcore.api;

import java.util.List;

public class ProductTypesBean {

    private String typeOne;
    private int typeId;
    /**
     * Left null when the response has no typeTwo field, since nothing else initializes it.
     */
    private List<TypeTwoBean> typeTwo;

    public String getTypeOne() {
        return typeOne;
    }

    public void setTypeOne(String typeOne) {
        this.typeOne = typeOne;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public List<TypeTwoBean> getTypeTwo() {
        return typeTwo;
    }

    public void setTypeTwo(List<TypeTwoBean> typeTwo) {
        this.typeTwo = typeTwo;
    }

    /**
     * Second-level entry; connectType, connectMode and icon are kept exactly as the server sends
     * them, with no conversion or checks.
     */
    public static class TypeTwoBean {

        private String typeName;
        private int connectType;
        private int connectMode;
        private String icon;

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public int getConnectType() {
            return connectType;
        }

        public void setConnectType(int connectType) {
            this.connectType = connectType;
        }

        public int getConnectMode() {
            return connectMode;
        }

        public void setConnectMode(int connectMode) {
            this.connectMode = connectMode;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
