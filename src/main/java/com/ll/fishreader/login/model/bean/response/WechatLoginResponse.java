/*
 * WeChat login reply whose data is read as a WechatLoginUser. getData returns that same object as
 * Object, since BaseResponse is extended raw.
 */
package com.ll.fishreader.login.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.login.model.bean.WechatLoginUser;

public class WechatLoginResponse extends BaseResponse {
    @SerializedName("data")
    WechatLoginUser data;

    @Override
    public Object getData() {
        return getUser();
    }

    public WechatLoginUser getUser() {
        return data;
    }
}
