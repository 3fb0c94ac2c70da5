package com.ll.fishreader.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's account detail. status 1 means the account is enabled; vip_status 1 means
 * a VIP, read as getVipStatus, getVipState or getType.
 */
public class UserDetail {
    @SerializedName("status")
    private int status;
    @SerializedName("vip_status")
    private int vipStatus;

    public int getStatus() {
        return status;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public int getVipState() {
        return vipStatus;
    }

    public int getType() {
        return vipStatus;
    }
}
