/*
 * Tracks the signed-in user for the app and persists it across launches. The lazily created
 * singleton reads the user and the user detail from the "user_login_pref" preferences when
 * constructed and keeps them in memory. Each setter writes its value back as Base64-encoded Gson
 * JSON whenever it receives a non-null value. The static launch methods route to the login screen
 * or to the login flow depending on whether a user is held. logout() clears cookies, both stored
 * entries and the in-memory state, then announces the change on the app's EventBus.
 */
package com.ll.fishreader.login;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.ll.fishreader.login.event.LoginStateEvent;
import com.ll.fishreader.login.event.LogoutEvent;
import com.ll.fishreader.login.activity.UserLoginActivity;
import com.ll.fishreader.login.flow.LoginFlowLauncher;
import com.ll.fishreader.login.model.bean.LoginUserBean;
import com.ll.fishreader.login.model.bean.QqLoginUser;
import com.ll.fishreader.login.model.bean.SessionUser;
import com.ll.fishreader.login.model.bean.WechatLoginUser;
import com.ll.fishreader.login.model.local.LoginRequest;
import com.ll.fishreader.model.bean.UserDetail;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.SharedPrefs;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class LoginManager {
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }

        return instance;
    }

    /**
     * Non-null exactly when the app counts as logged in; userDetail does not affect that.
     */
    private LoginUserBean userInfo;
    private UserDetail userDetail;
    private Gson gson;

    private LoginManager() {
        gson = new Gson();
        userInfo = loadUserInfo();
        userDetail = loadUserDetail();
    }

    /**
     * 开启登陆流程
     *
     * @param context 上下文
     */
    public static void launchLogin(Context context) {
        launchLogin(context, null);
    }

    /**
     * 开启登陆流程
     *
     * @param context 上下文
     */
    public static void launchLogin(Context context, @Nullable LoginRequest loginRequest) {
        // 检查是否登录
        boolean isLogin = LoginManager.getInstance().isLoggedIn();
        // Both branches pass loginRequest on, and it is null when the one-argument overload is
        // used.
        if (!isLogin) {
            // 如果没有登录，先启动登录界面
            UserLoginActivity.start(context, loginRequest);
        } else {
            // 如果已经登录，直接启动流程
            LoginFlowLauncher.launchLogin(context, loginRequest);
        }
    }

    public static void login(Context context) {
        launchLogin(context);
    }

    /**
     * 检验是否已经登录，如果没有登录就启动登录界面
     *
     * @param activity    上下文
     * @param requestCode 启动 Activity 的请求码
     * @return {@code true} 已经登录，{@code false} 尚未登录
     */
    public static boolean launchLoginForResult(Activity activity, int requestCode) {
        // The returned value is the state before any login screen opens; a login completed there
        // is not reflected in it.
        boolean isLogin = LoginManager.getInstance().isLoggedIn();
        if (!isLogin) {
            UserLoginActivity.startForResult(activity, requestCode);
        }
        return isLogin;
    }

    public boolean isLoggedIn() {
        return userInfo != null;
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public void setUserInfo(LoginUserBean loginUserBean) {
        // A null argument is ignored, so this setter cannot log a user out; logout() is the path
        // that clears userInfo.
        if (loginUserBean == null) {
            return;
        }
        userInfo = loginUserBean;
        saveUserInfo(loginUserBean);
    }

    public void setUserDetail(UserDetail userInfoDetail) {
        if (userInfoDetail == null) {
            return;
        }
        userDetail = userInfoDetail;
        saveUserDetail(userInfoDetail);
    }

    @Nullable
    public LoginUserBean getUserInfo() {
        return userInfo;
    }

    @Nullable
    public UserDetail getUserDetail() {
        return userDetail;
    }

    public boolean isAccountEnabled() {
        // Only a status of exactly 1 counts as enabled. A missing detail counts as disabled even
        // when a user is logged in.
        return userDetail != null && userDetail.getStatus() == 1;
    }

    public void logout() {
        if (!isLoggedIn()) {
            return;
        }
        // remove cached user info
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the removal is asynchronous with no callback, so cookies may
            // still exist briefly after logout() returns.
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
        SharedPrefs.getInstance().remove("user_login_pref", "current_user_info");
        SharedPrefs.getInstance().remove("user_login_pref", "current_user_detail_info");
        // 发送退出登录事件
        LoginStateEvent event = new LoginStateEvent();
        // The event is filled from userInfo before the fields are cleared, because it reports
        // which user and login type logged out.
        event.setLocalLoginType(userInfo.getLocalLoginType());
        event.setLoggedIn(false);
        event.setUserInfo(userInfo);
        userInfo = null;
        userDetail = null;
        // The fields are already null here, so subscribers handling either event see isLoggedIn()
        // return false.
        com.ll.fishreader.EventBus.getInstance().post(event);
        com.ll.fishreader.EventBus.getInstance().post(new LogoutEvent(true));
    }


    private void saveUserDetail(UserDetail userDetail) {
        String json = gson.toJson(userDetail);
        // UTF-8 is named explicitly from KitKat on, where StandardCharsets exists; older releases
        // use the platform default charset. Base64.DEFAULT inserts line breaks, which decode()
        // accepts when loading.
        String encodeData = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT) : Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
        SharedPrefs.getInstance().putString("user_login_pref", "current_user_detail_info", encodeData);
    }

    private void saveUserInfo(LoginUserBean loginUserBean) {
        String json = gson.toJson(loginUserBean);
        String encodeData = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT) : Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
        SharedPrefs.getInstance().putString("user_login_pref", "current_user_info", encodeData);
    }

    private LoginUserBean loadUserInfo() {
        try {
            String encodeData = SharedPrefs.getInstance().getString("user_login_pref", "current_user_info", null);
            if (TextUtils.isEmpty(encodeData)) {
                return null;
            }

            String json = new String(Base64.decode(encodeData, Base64.DEFAULT));
            JSONObject jsonObject = new JSONObject(json);
            int localLoginType = jsonObject.optInt("local_login_type", -1);
            // The stored local_login_type selects the subclass Gson builds: 0 gives SessionUser, 1
            // WechatLoginUser and 2 QqLoginUser. A missing key (-1) or any other value gives the
            // base LoginUserBean.
            switch (localLoginType) {
                case 0:
                    return gson.fromJson(json, SessionUser.class);
                case 1:
                    return gson.fromJson(json, WechatLoginUser.class);
                case 2:
                    return gson.fromJson(json, QqLoginUser.class);
                default:
                    return gson.fromJson(json, LoginUserBean.class);
            }

        } catch (Exception e) {
            // Corrupt Base64 or JSON is logged and treated as logged out, and the bad entry stays
            // in preferences.
            LogUtils.i("failed to load user info!" + e);
            return null;
        }
    }

    private UserDetail loadUserDetail() {
        try {
            String encodeData = SharedPrefs.getInstance().getString("user_login_pref", "current_user_detail_info", null);
            if (TextUtils.isEmpty(encodeData)) {
                return null;
            }

            String json = new String(Base64.decode(encodeData, Base64.DEFAULT));
            return gson.fromJson(json, UserDetail.class);
        } catch (Exception e) {
            LogUtils.i("failed to load user info!" + e);
            return null;
        }
    }
}
