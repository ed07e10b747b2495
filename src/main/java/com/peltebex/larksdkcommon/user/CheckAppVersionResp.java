package com.peltebex.larksdkcommon.user;

/**
 * data of GET /api/v1/app/update: the newest version on the server and whether it is forced.
 */
public class CheckAppVersionResp {

    private int versionCode;
    private String versionName;
    private String downloadUrl;
    private boolean forceUpdate;
    private String[] updateInfos;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String[] getUpdateInfos() {
        return updateInfos;
    }
}
