/*
 * Lazily created singleton that wraps the AccountApi implementation built by NetworkManager. Each
 * public method fills in the app's package name and, where the endpoint takes them, the timestamp
 * and m2 from CommonUtils. It then returns the API's Single, for most calls mapped down to the
 * payload inside the response. The timestamp is read when the method is called, not when the
 * Single is subscribed. updateUserInfo sends only its non-null arguments and fails without a
 * request when all three are null.
 */
package com.ll.fishreader.login.model.api;

import android.support.annotation.Nullable;

import com.ll.fishreader.App;
import com.ll.fishreader.login.model.bean.AccountProfile;
import com.ll.fishreader.login.model.bean.EmptyAccount;
import com.ll.fishreader.login.model.bean.QqLoginUser;
import com.ll.fishreader.login.model.bean.SessionUser;
import com.ll.fishreader.login.model.bean.WechatLoginUser;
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
import com.ll.fishreader.network.main.NetworkManager;
import com.ll.fishreader.utils.CommonUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.HashMap;
import java.util.Map;

public class AccountManager {
    /**
     * Stays null until the first getInstance call. After that, every caller shares this one
     * instance and its api.
     */
    private static AccountManager instance;

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Built once in the constructor and reused for every request.
     */
    private AccountApi api;

    private AccountManager() {
        api = NetworkManager.getInstance().create(AccountApi.class);
    }

    /**
     * The reply is reduced to its EmptyAccount through extractProfile, so subscribers never
     * receive the response wrapper.
     */
    public Single<EmptyAccount> sendSmsCode(String phoneNumber) {
        return api.sendSms(phoneNumber,
                CommonUtils.getM2(App.getAppContext()), CommonUtils.getTimestamp(),
                App.getAppContext().getPackageName())
                .map((response) -> extractProfile(response));
    }

    /**
     * Substitutes a new EmptyAccount when data is absent, because RxJava 2 turns a null result
     * from map into a NullPointerException error.
     */
    private static EmptyAccount extractProfile(ProfileResponse response) throws Exception {
        EmptyAccount account = response.getData();
        return account == null ? new EmptyAccount() : account;
    }

    /**
     * If the reply has no data, getUser returns null and the subscriber receives a
     * NullPointerException from map instead of a user.
     */
    public Single<SessionUser> login(String account, String code) {
        return api.login(account, code,
                CommonUtils.getTimestamp(), App.getAppContext().getPackageName())
                .map(LoginResponse::getUser);
    }

    public Single<WechatLoginUser> loginWithWechat(String wxCode) {
        return api.wechatLogin(wxCode, App.getAppContext().getPackageName())
                .map(WechatLoginResponse::getUser);
    }

    public Single<QqLoginUser> loginWithQq(String openId, String accessToken) {
        return api.qqLogin(openId, accessToken, App.getAppContext().getPackageName())
                .map(QqLoginResponse::getUser);
    }

    /**
     * updateMobile, addWechat and addQq return the raw response object, since those types carry no
     * payload to extract.
     */
    public Single<UpdateMobileResponse> updateMobile(String account, String code) {
        return api.updateMobile(account, code, CommonUtils.getTimestamp(),
                App.getAppContext().getPackageName());
    }

    public Single<WechatBindResponse> addWechat(String wxCode) {
        return api.addWechat(wxCode, App.getAppContext().getPackageName());
    }

    public Single<QqBindResponse> addQq(String openId, String accessToken) {
        return api.addQq(openId, accessToken, App.getAppContext().getPackageName());
    }

    /**
     * Unwraps the AccountProfile. A missing data field ends in an error signal, as in login.
     */
    public Single<AccountProfile> getPersonalInfo() {
        return api.getPersonalInfo(CommonUtils.getTimestamp(), App.getAppContext().getPackageName())
                .map(PersonalInfoResponse::getData);
    }

    /**
     * Signals a RuntimeException to the subscriber instead of throwing to the caller of
     * updateUserInfo.
     */
    private static void emitEmptyParamError(SingleEmitter emitter) throws Exception {
        emitter.onError(new RuntimeException("参数为空"));
    }

    /**
     * Example: sex 1 with birthday and occupation null builds the map {"sex": "1"}, so only sex is
     * posted. Occupation 5 alone posts {"occupation": "5"}.
     */
    public Single<UpdateUserInfoResponse> updateUserInfo(@Nullable Integer sex, @Nullable String birthday, @Nullable Integer occupation) {
        // With nothing to update, it returns an already failing Single and makes no network
        // request.
        if (null == sex && null == birthday && null == occupation) {
            return Single.create(emitter -> emitEmptyParamError(emitter));
        }
        Map<String, String> map = new HashMap<>(3);
        if (null != sex) {
            map.put("sex", String.valueOf(sex));
        }
        if (null != birthday) {
            map.put("birthday", birthday);
        }
        if (null != occupation) {
            map.put("occupation", String.valueOf(occupation));
        }
        return api.updateUserInfo(map, App.getAppContext().getPackageName());
    }

    /**
     * Always passes true for skip_all_login_encrypt and emits the data map from the reply.
     */
    public Single<Map<String, String>> getOccupationMap() {
        return api.getOccupationMap(true)
                .map(OccupationMapResponse::getData);
    }
}
