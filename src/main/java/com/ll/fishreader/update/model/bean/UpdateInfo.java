package com.ll.fishreader.update.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to the update check; newVersion is null when this version is the latest.
 */
public class UpdateInfo {
    @SerializedName("new_version")
    private String newVersion;
    @SerializedName("force_update")
    private boolean forceUpdate;
    @SerializedName("update_content")
    private String updateContent;
    @SerializedName("download_url")
    private String downloadUrl;

    public String getNewVersion() {
        return newVersion;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
