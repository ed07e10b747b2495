/*
 * Group shown as a smart-list entry, storing an image key and an action number in param.
 * decodeExtra and getStoreParamMap use the same groupImage and groupAction keys, so a stored entry
 * reads back unchanged. getShowImage and setShowImage map the keys "smart1" to "smart14" to the
 * drawables smart_01 to smart_14 and back. Unknown input falls to the first image in both
 * directions.
 */
package com.dravitra.larkapp.refactor.beans;

import androidx.annotation.DrawableRes;

import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;
import com.dravitra.larkapp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmartListBean extends BaseGroupBean {

    /**
     * Key such as "smart3" naming one of the fourteen images; it stays null when decoding fails
     * before it is read.
     */
    protected String groupImage;
    /**
     * Action number read from groupAction; it stays 0 if decoding fails.
     */
    protected int action;

    public SmartListBean(GetGroupResultBean groupResultBean) {
        super(groupResultBean);

    }

    public int getAction() {
        return action;
    }

    public String getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(String groupImage) {
        this.groupImage = groupImage;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public void decodeExtra(JSONObject jsonObject) throws Exception {
        // groupImage is read first, so a missing groupAction leaves the image set but action at 0,
        // and the base constructor sets the type to -1.
        groupImage = jsonObject.getString("groupImage");
        action = jsonObject.getInt("groupAction");
    }

    @Override
    protected Map<String, Object> getStoreParamMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("groupImage", groupImage);
        // action is boxed to Integer and written as a JSON number, matching the getInt read in
        // decodeExtra.
        map.put("groupAction", action);
        return map;
    }


    /**
     * For example, groupImage "smart10" returns smart_10, while "smart15" returns smart_01.
     */
    @DrawableRes
    public int getShowImage() {
        @DrawableRes int res;
        // groupImage is null when decoding failed; it and unknown keys fall back to the first image.
        switch (groupImage == null ? "" : groupImage) {
            case "smart1":
                res = R.drawable.smart_01;
                break;
            case "smart2":
                res = R.drawable.smart_02;
                break;
            case "smart3":
                res = R.drawable.smart_03;
                break;
            case "smart4":
                res = R.drawable.smart_04;
                break;
            case "smart5":
                res = R.drawable.smart_05;
                break;
            case "smart6":
                res = R.drawable.smart_06;
                break;
            case "smart7":
                res = R.drawable.smart_07;
                break;
            case "smart8":
                res = R.drawable.smart_08;
                break;
            case "smart9":
                res = R.drawable.smart_09;
                break;
            case "smart10":
                res = R.drawable.smart_10;
                break;
            case "smart11":
                res = R.drawable.smart_11;
                break;
            case "smart12":
                res = R.drawable.smart_12;
                break;
            case "smart13":
                res = R.drawable.smart_13;
                break;
            case "smart14":
                res = R.drawable.smart_14;
                break;
            default:
                res = R.drawable.smart_01;
                break;
        }
        return res;
    }

    public void setShowImage(@DrawableRes int drawable) {
        // Inverse of getShowImage: setShowImage(R.drawable.smart_07) stores "smart7", which
        // getStorageName then saves. Any other drawable id stores "smart1", so getShowImage
        // afterward returns smart_01 rather than the drawable passed in.
        switch (drawable) {

            case R.drawable.smart_01:
                groupImage = "smart1";
                break;
            case R.drawable.smart_02:
                groupImage = "smart2";
                break;
            case R.drawable.smart_03:
                groupImage = "smart3";
                break;
            case R.drawable.smart_04:
                groupImage = "smart4";
                break;
            case R.drawable.smart_05:
                groupImage = "smart5";
                break;
            case R.drawable.smart_06:
                groupImage = "smart6";
                break;
            case R.drawable.smart_07:
                groupImage = "smart7";
                break;
            case R.drawable.smart_08:
                groupImage = "smart8";
                break;
            case R.drawable.smart_09:
                groupImage = "smart9";
                break;
            case R.drawable.smart_10:
                groupImage = "smart10";
                break;
            case R.drawable.smart_11:
                groupImage = "smart11";
                break;
            case R.drawable.smart_12:
                groupImage = "smart12";
                break;
            case R.drawable.smart_13:
                groupImage = "smart13";
                break;
            case R.drawable.smart_14:
                groupImage = "smart14";
                break;
            default:
                groupImage = "smart1";
                break;
        }
    }

}
