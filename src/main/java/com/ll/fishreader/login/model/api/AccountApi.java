/*
 * Declares the Retrofit endpoints for the account flow: requesting an SMS code, logging in by
 * phone code, WeChat or QQ, changing the mobile number, binding WeChat or QQ, reading and updating
 * the profile, and fetching the occupation list. Each method returns an RxJava Single that emits
 * one deserialized response body or an error, and Retrofit builds the implementation from the
 * annotations. The form-encoded POSTs put every argument in the request body. getOccupationMap is
 * the one GET, and its flag goes in the query string.
 */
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

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Account endpoints. Every call except getOccupationMap sends the package name as pkg, and
 * AccountManager supplies pkg, ts and m2 so its callers never pass them.
 */
public interface AccountApi {
    /**
     * Only sendSms carries m2. The reply's data is read as an EmptyAccount, which has no fields,
     * so the caller learns just success or failure.
     */
    @FormUrlEncoded
    @POST("/account/sendsms")
    Single<ProfileResponse> sendSms(@Field("mobile") String mobile,
                                    @Field("m2") String m2,
                                    @Field("ts") String ts,
                                    @Field("pkg") String pkg);

    /**
     * Sends the same account, code and ts field set as updateMobile. Its data field deserializes
     * to a SessionUser.
     */
    @FormUrlEncoded
    @POST("/account/login")
    Single<LoginResponse> login(@Field("account") String account,
                            @Field("code") String code,
                            @Field("ts") String ts,
                            @Field("pkg") String pkg);

    /**
     * The WeChat authorization code goes out as wechat_code, with no ts.
     */
    @FormUrlEncoded
    @POST("/account/wechatLogin")
    Single<WechatLoginResponse> wechatLogin(@Field("wechat_code") String code,
                                            @Field("pkg") String pkg);

    /**
     * QQ login sends both the openid and the access token given by the QQ side.
     */
    @FormUrlEncoded
    @POST("/account/qqLogin")
    Single<QqLoginResponse> qqLogin(@Field("openid") String openId,
                                    @Field("access_token") String accessToken,
                                    @Field("pkg") String pkg);

    /**
     * UpdateMobileResponse has no fields, so only whether the Single succeeds or fails is usable.
     */
    @FormUrlEncoded
    @POST("/account/updateMobile")
    Single<UpdateMobileResponse> updateMobile(@Field("account") String account,
                                              @Field("code") String code,
                                              @Field("ts") String ts,
                                              @Field("pkg") String pkg);

    /**
     * Binds WeChat to the current account using an authorization code, as wechatLogin does.
     */
    @FormUrlEncoded
    @POST("/account/addWechat")
    Single<WechatBindResponse> addWechat(@Field("wechat_code") String code,
                                         @Field("pkg") String pkg);

    /**
     * Binds QQ using the same openid and access token pair as qqLogin.
     */
    @FormUrlEncoded
    @POST("/account/addQQ")
    Single<QqBindResponse> addQq(@Field("openid") String openId,
                                 @Field("access_token") String accessToken,
                                 @Field("pkg") String pkg);

    /**
     * Needs only ts and pkg. The reply's data is read as an AccountProfile.
     */
    @FormUrlEncoded
    @POST("/account/personalInfo")
    Single<PersonalInfoResponse> getPersonalInfo(
            @Field("ts") String ts,
            @Field("pkg") String pkg);

    /**
     * Each map entry becomes its own form field next to pkg, so the server receives only the keys
     * the caller put in. Retrofit rejects a null key or value in a FieldMap.
     */
    @FormUrlEncoded
    @POST("/account/updateUserInfo")
    Single<UpdateUserInfoResponse> updateUserInfo(
            @FieldMap Map<String, String> params,
            @Field("pkg") String pkg);

    /**
     * This is the only call without pkg. Its flag travels as skip_all_login_encrypt, and
     * AccountManager always passes true.
     */
    @GET("/account/occupationMap")
    Single<OccupationMapResponse> getOccupationMap(
            @Query("skip_all_login_encrypt") boolean encrypt);
}
