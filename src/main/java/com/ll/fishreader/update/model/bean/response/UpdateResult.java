/*
 * Gson reads the update fields from the response's data object into UpdateInfo; the getter returns
 * null when data is absent.
 */
package com.ll.fishreader.update.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.update.model.bean.UpdateInfo;

/**
 * Envelope of the update check.
 */
public class UpdateResult {
    @SerializedName("data")
    private UpdateInfo updateInfo;

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }
}
