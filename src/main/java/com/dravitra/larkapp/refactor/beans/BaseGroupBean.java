/*
 * Keeps group metadata as a JSON string inside the server group's name field and converts it to
 * and from typed fields. The constructor parses groupName, groupType, groupTime and a nested param
 * object, then passes param to the decodeExtra hook. getStorageName builds the same shape back
 * from the fields plus the map from the getStoreParamMap hook. Subclasses override both hooks with
 * matching keys, so a stored group decodes back into the same values.
 */
package com.dravitra.larkapp.refactor.beans;

import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseGroupBean {

    /**
     * Group kind read from groupType; set to -1 when the stored name cannot be decoded.
     */
    protected int type;

    protected String name;

    protected long updateTime;

    protected GetGroupResultBean groupResultBean;

    /**
     * decodeExtra runs inside this constructor, so a subclass field it sets must not have a field
     * initializer, which would run after super returns and overwrite the decoded value. Any
     * failure, such as a name that is not JSON or a missing key, sets type to -1; fields read
     * before the failure keep their values.
     */
    public BaseGroupBean(GetGroupResultBean groupResultBean) {
        this.groupResultBean = groupResultBean;

        try {
            String extraDataStr = groupResultBean.getGroup().getName();
            JSONObject extraDataJson = new JSONObject(extraDataStr);
            name = extraDataJson.getString("groupName");
            type = extraDataJson.getInt("groupType");
            updateTime = extraDataJson.getLong("groupTime");

            JSONObject param = extraDataJson.getJSONObject("param");

            decodeExtra(param);

        } catch (Exception e) {
            type = -1;
            e.printStackTrace();
        }


    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public final String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


    public GetGroupResultBean getGroupResultBean() {
        return groupResultBean;
    }

    protected Map<String, Object> getStoreParamMap() {
        return null;
    }

    public final String getStorageName() {

        JSONObject extraData = new JSONObject();
        try {
            extraData.put("groupName", name);
            extraData.put("groupType", type);
            // A zero time is replaced by the current clock, so a newly built group gets a
            // timestamp; a decoded nonzero time is written back unchanged.
            extraData.put("groupTime", updateTime == 0 ? System.currentTimeMillis() : updateTime);


            Map<String, Object> map = getStoreParamMap();
            // With no map from the subclass, an empty param object is still written, so the
            // constructor's getJSONObject("param") succeeds when this string is read back.
            if (null == map) {
                extraData.put("param", new JSONObject());
            } else {
                JSONObject param = new JSONObject();
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    param.put(key, map.get(key));
                }
                extraData.put("param", param);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return extraData.toString();

    }

    public String getShowName() {
        return name;
    }

    /**
     * Hook for subclass keys inside param; any exception it throws makes the constructor set the
     * group type to -1.
     */
    public void decodeExtra(JSONObject jsonObject) throws Exception {

    }
}
