/*
 * Gson model for the personal info reply. It adds the mobile number, the occupation and nested
 * WeChat and QQ binding objects to the common user fields of LoginUserBean. Gson fills the
 * package-private fields by reflection, and only getters are exposed.
 */
package com.ll.fishreader.login.model.bean;

import com.google.gson.annotations.SerializedName;

public class AccountProfile extends LoginUserBean {

    @SerializedName("mobile") String mobile;
    @SerializedName("wechat") WechatBinding wechat;
    @SerializedName("qq") QqBinding qq;
    @SerializedName("occupation") String occupation;

    public String getMobile() {
        return mobile;
    }

    public WechatBinding getWechat() {
        return wechat;
    }

    public String getOccupation() {
        return occupation;
    }

    public QqBinding getQq() {
        return qq;
    }

    /**
     * Each binding has a state and a display name. If state is missing from the JSON, Gson leaves
     * the int at 0, which reads as STATE_UNBOUND.
     */
    public static class WechatBinding {
        @SerializedName("state") int state;
        @SerializedName("wechat_name") String wechatName;

        public static final int STATE_UNBOUND = 0;
        public static final int STATE_BOUND = 1;

        public int getState() {
            return state;
        }

        public String getWechatName() {
            return wechatName;
        }
    }

    /**
     * Same shape as WechatBinding: state 1 means bound and 0 means unbound, and qq_name holds the
     * display name.
     */
    public static class QqBinding {
        public static final int STATE_UNBOUND = 0;
        public static final int STATE_BOUND = 1;

        @SerializedName("state")
        int state;
        @SerializedName("qq_name") String qqName;

        public int getState() {
            return state;
        }

        public String getQqName() {
            return qqName;
        }
    }
}
