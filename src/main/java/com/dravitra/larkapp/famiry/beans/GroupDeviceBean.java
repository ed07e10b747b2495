/*
 * Holds one device entry copied out of a group result (product name, dsn, key and connection
 * status) and lets it be passed between Android components as a Parcelable. The fields are filled
 * once, either from the SDK bean or from a Parcel, and are only read after that. The Parcel
 * constructor must read the values in the same order that writeToParcel writes them.
 */
package com.dravitra.larkapp.famiry.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;

public class GroupDeviceBean implements Parcelable {
    private String product_name;
    private String dsn;
    private int key;
    private String connection_status;

    /**
     * Copies all four values straight from the SDK entry, so a null devicesBean throws
     * NullPointerException here.
     */
    public GroupDeviceBean(GetGroupResultBean.GroupBean.DevicesBean devicesBean){
        product_name = devicesBean.getProduct_name();
        dsn = devicesBean.getDsn();
        key = devicesBean.getKey();
        connection_status = devicesBean.getConnection_status();
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is string, string, int, string. If the fields are reordered here without the
        // same change in the Parcel constructor, values end up in the wrong fields.
        dest.writeString(product_name);
        dest.writeString(dsn);
        dest.writeInt(key);
        dest.writeString(connection_status);
    }

    protected GroupDeviceBean(Parcel in) {
        product_name = in.readString();
        dsn = in.readString();
        key = in.readInt();
        connection_status = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, and newArray to allocate typed
     * arrays for parcelled lists.
     */
    public static final Creator<GroupDeviceBean> CREATOR = new Creator<GroupDeviceBean>() {
        @Override
        public GroupDeviceBean createFromParcel(Parcel in) {
            return new GroupDeviceBean(in);
        }

        @Override
        public GroupDeviceBean[] newArray(int size) {
            return new GroupDeviceBean[size];
        }
    };
}
