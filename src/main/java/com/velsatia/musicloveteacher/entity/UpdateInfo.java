/*
 * A version check reply read by Gson: the newest version label, how urgent the update is, and
 * where to download it.
 */
package com.velsatia.musicloveteacher.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 版本更新信息（UpdateType 0：已是最新，1：可选更新，2：强制更新）
 */
public class UpdateInfo {

    @SerializedName("VersionNumber")
    private String versionNumber;

    @SerializedName("UpdateType")
    private int updateType;

    @SerializedName("DownloadUrl")
    private String downloadUrl;

    public String getVersionNumber() {
        return versionNumber;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

}
