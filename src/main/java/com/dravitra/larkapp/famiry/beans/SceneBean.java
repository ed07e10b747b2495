/*
 * Turns a group's stored image key and name into one of four built-in scene drawables and titles.
 * getShowImage and setShowImage convert between the keys "scene1" to "scene4" kept in groupImage
 * and the drawable ids scene_01 to scene_04. getShowName maps a name of "1" to "4" to a localized
 * scene title. Any value outside those four falls back to the first scene, both for the image and
 * for the title.
 */
package com.dravitra.larkapp.famiry.beans;

import com.blankj.utilcode.util.StringUtils;
import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.beans.SmartListBean;

public class SceneBean extends SmartListBean {
    public SceneBean(GetGroupResultBean groupBean) {
        super(groupBean);
    }

    @Override
    public int getShowImage() {
        int res = R.drawable.scene_01;
        // A String switch calls hashCode, so a null groupImage throws NullPointerException. An
        // unknown key such as "scene9" keeps the preset scene_01.
        switch (this.groupImage) {
            case "scene1":
                res = R.drawable.scene_01;
                break;
            case "scene2":
                res = R.drawable.scene_02;
                break;
            case "scene3":
                res = R.drawable.scene_03;
                break;
            case "scene4":
                res = R.drawable.scene_04;
                break;
            default:
                break;
        }
        return res;
    }

    @Override
    public void setShowImage(int imageId) {
        // Any id other than the four scene drawables is stored as "scene1". So setShowImage(x)
        // followed by getShowImage() gives scene_01 for any unknown x.
        switch (imageId) {
            case R.drawable.scene_01:
                this.groupImage = "scene1";
                break;
            case R.drawable.scene_02:
                this.groupImage = "scene2";
                break;
            case R.drawable.scene_03:
                this.groupImage = "scene3";
                break;
            case R.drawable.scene_04:
                 this.groupImage = "scene4";
                break;
            default:
                this.groupImage = "scene1";
                break;
        }
    }

    @Override
    public String getShowName() {
        // The scene_01 title is preset as the fallback. For example, name "3" gives scene_03_title
        // and name "7" gives scene_01_title. A null name throws NullPointerException in the
        // switch.
        String str = StringUtils.getString(R.string.scene_01_title);
        switch (this.name) {
            case "1":
                str = StringUtils.getString(R.string.scene_01_title);
                break;
            case "2":
                str = StringUtils.getString(R.string.scene_02_title);
                break;
            case "3":
                str = StringUtils.getString(R.string.scene_03_title);
                break;
            case "4":
                str = StringUtils.getString(R.string.scene_04_title);
                break;
            default:
                break;
        }

        return str;
    }
}
