package com.ll.fishreader.login.model.api;

import com.ll.fishreader.login.model.bean.response.LoginResponse;
import com.ll.fishreader.login.model.bean.response.OccupationMapResponse;
import com.ll.fishreader.login.model.bean.response.PersonalInfoResponse;
import com.ll.fishreader.login.model.bean.response.ProfileResponse;
import com.ll.fishreader.login.model.bean.response.QqBindResponse;
import com.ll.fishreader.login.model.bean.response.QqLoginResponse;
import com.ll.fishreader.login.model.bean.response.UpdateMobileResponse;
import com.ll.fishreader.login.model.bean.response.UpdateUserInfoResponse;
import com.ll.fishreader.login.model.bean.response.WechatBindResponse;
import com.ll.fishreader.login.model.bean.response.WechatLoginResponse;

import io.reactivex.ai;

import java.util.Map;

import retrofit2.b.c;
import retrofit2.b.d;
import retrofit2.b.e;
import retrofit2.b.f;
import retrofit2.b.o;
import retrofit2.b.t;

/**
 * Account endpoints. Every call except getOccupationMap sends the package name as pkg, and
 * AccountManager2 supplies pkg, ts and m2 so its callers never pass them.
 */
public interface AccountApi {
    /**
     * m2 and ts are filled from CommonUtils at call time, never by the caller.
     */
    @e
    @o(a = "/account/sendsms")
    ai<ProfileResponse> sendSms(@c(a = "mobile") String mobile,
                                    @c(a = "m2") String m2,
                                    @c(a = "ts") String ts,
                                    @c(a = "pkg") String pkg);

    /**
     * Takes the same four fields as updateMobile: account, code, ts and pkg.
     */
    @e
    @o(a = "/account/login")
    ai<LoginResponse> login(@c(a = "account") String account,
                            @c(a = "code") String code,
                            @c(a = "ts") String ts,
                            @c(a = "pkg") String pkg);

    /**
     * The WeChat and QQ endpoints send no ts, unlike the phone and profile endpoints.
     */
    @e
    @o(a = "/account/wechatLogin")
    ai<WechatLoginResponse> wechatLogin(@c(a = "wechat_code") String code,
                                            @c(a = "pkg") String pkg);

    @e
    @o(a = "/account/qqLogin")
    ai<QqLoginResponse> qqLogin(@c(a = "openid") String openId,
                                    @c(a = "access_token") String accessToken,
                                    @c(a = "pkg") String pkg);

    @e
    @o(a = "/account/updateMobile")
    ai<UpdateMobileResponse> updateMobile(@c(a = "account") String account,
                                              @c(a = "code") String code,
                                              @c(a = "ts") String ts,
                                              @c(a = "pkg") String pkg);

    @e
    @o(a = "/account/addWechat")
    ai<WechatBindResponse> addWechat(@c(a = "wechat_code") String code,
                                         @c(a = "pkg") String pkg);

    @e
    @o(a = "/account/addQQ")
    ai<QqBindResponse> addQq(@c(a = "openid") String openId,
                                 @c(a = "access_token") String accessToken,
                                 @c(a = "pkg") String pkg);

    @e
    @o(a = "/account/personalInfo")
    ai<PersonalInfoResponse> getPersonalInfo(
            @c(a = "ts") String ts,
            @c(a = "pkg") String pkg);

    /**
     * The map holds only the fields being changed, and pkg is sent beside it rather than inside
     * it.
     */
    @e
    @o(a = "/account/updateUserInfo")
    ai<UpdateUserInfoResponse> updateUserInfo(
            @d Map<String, String> params,
            @c(a = "pkg") String pkg);

    /**
     * This is the only call without pkg. Its flag travels as skip_all_login_encrypt, and
     * AccountManager2 always passes true.
     */
    @f(a = "/account/occupationMap")
    ai<OccupationMapResponse> getOccupationMap(
            @t(a = "skip_all_login_encrypt") boolean encrypt);
}
