/*
 * Runs the sign-in screen. The send-code button requests an SMS code, and the submit, WeChat and
 * QQ buttons each build a Single of the signed-in user, which login subscribes to on an io thread.
 * On success the user is stored with LoginManager, a success event is posted, and the request
 * passed in through start is carried out; then RESULT_OK is set and the screen finishes. A failure
 * re-enables submit and posts a failure event. The loggedIn flag decides in onDestroy whether a
 * cancel event is posted. Subscriptions go through addDisposable.
 */
package com.ll.fishreader.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.EventBus;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.login.event.LoginStateEvent;
import com.ll.fishreader.login.flow.LoginFlowLauncher;
import com.ll.fishreader.login.model.api.AccountManager;
import com.ll.fishreader.login.model.bean.LoginUserBean;
import com.ll.fishreader.login.model.local.LoginRequest;
import com.ll.fishreader.network.main.exception.NetApiException;
import com.ll.fishreader.social.SocialManager;
import com.ll.fishreader.social.data.SocialAuthResult;
import com.ll.fishreader.ui.base.BaseRxActivity;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.paofureader.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sign-in by phone number and SMS code, or through WeChat or QQ. Every outcome is posted as a
 * LoginStateEvent: success, failure (server code and message) or cancel (-9999, when the screen
 * is left without a sign-in). After a sign-in the request's next step is carried out.
 */
public class UserLoginActivity extends BaseRxActivity {
    private static final String EXTRA_LOGIN_REQUEST = "login_request";
    public static final int CODE_CANCELLED = -9999;
    /**
     * Login type stored on the user and on the event. socialLogin picks WeChat for 1 and treats
     * any other value as QQ.
     */
    private static final int LOGIN_TYPE_PHONE = 0;
    private static final int LOGIN_TYPE_WECHAT = 1;
    private static final int LOGIN_TYPE_QQ = 2;

    private EditText phoneView;
    private EditText codeView;
    private Button sendCodeButton;
    private Button submitButton;
    /**
     * Set only by onLoggedIn. While it is false, onDestroy posts a cancel, so a failed attempt
     * followed by leaving the screen posts both a failure event and a cancel event.
     */
    private boolean loggedIn;

    public static void start(Context context, @Nullable LoginRequest loginRequest) {
        Intent intent = new Intent(context, UserLoginActivity.class).putExtra(EXTRA_LOGIN_REQUEST, loginRequest);
        UrlRouter.startActivity(context, intent);
    }

    public static void startForResult(Activity activity, int requestCode) {
        // No login request is put in this intent, so after sign-in LoginFlowLauncher gets null and
        // does nothing. The caller sees RESULT_OK instead.
        activity.startActivityForResult(new Intent(activity, UserLoginActivity.class), requestCode);
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_user_login;
    }

    @Override
    protected void initWidget() {
        phoneView = findViewById(R.id.login_phone);
        codeView = findViewById(R.id.login_code);
        sendCodeButton = findViewById(R.id.login_send_code);
        submitButton = findViewById(R.id.login_submit);
    }

    @Override
    protected void initClick() {
        sendCodeButton.setOnClickListener(v -> sendCode());
        submitButton.setOnClickListener(v -> loginWithCode());
        findViewById(R.id.login_wechat).setOnClickListener(v -> loginWithSocial(SocialManager.TARGET_WECHAT, LOGIN_TYPE_WECHAT));
        findViewById(R.id.login_qq).setOnClickListener(v -> loginWithSocial(SocialManager.TARGET_QQ, LOGIN_TYPE_QQ));
    }

    private void sendCode() {
        String phone = phoneView.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getString(R.string.login_phone_hint));
            return;
        }
        // The button stays disabled until the request ends either way, so a pending request can't
        // be sent twice. On error, the error's own message is shown as the toast.
        sendCodeButton.setEnabled(false);
        addDisposable(AccountManager.getInstance().sendSmsCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(account -> {
                    sendCodeButton.setEnabled(true);
                    ToastUtils.show(getString(R.string.login_code_sent));
                }, throwable -> {
                    sendCodeButton.setEnabled(true);
                    ToastUtils.show(throwable.getMessage());
                }));
    }

    private void loginWithCode() {
        String phone = phoneView.getText().toString().trim();
        String code = codeView.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            // The phone is checked first, so with both fields empty the phone hint is shown.
            ToastUtils.show(getString(TextUtils.isEmpty(phone) ? R.string.login_phone_hint : R.string.login_code_hint));
            return;
        }
        login(AccountManager.getInstance().login(phone, code), LOGIN_TYPE_PHONE);
    }

    private void loginWithSocial(int target, int loginType) {
        // firstOrError takes the first auth result. If the auth stream completes without one, it
        // fails with NoSuchElementException, which takes the failure path with code -1.
        login(SocialManager.auth(this, target)
                .firstOrError()
                .flatMap(result -> socialLogin(loginType, result)), loginType);
    }

    private static Single<? extends LoginUserBean> socialLogin(int loginType, SocialAuthResult result) {
        return loginType == LOGIN_TYPE_WECHAT
                ? AccountManager.getInstance().loginWithWechat(result.getCode())
                : AccountManager.getInstance().loginWithQq(result.getCode(), result.getToken());
    }

    private void login(Single<? extends LoginUserBean> source, int loginType) {
        // Submit is disabled for social logins too. It is re-enabled only on failure; after a
        // success the screen finishes instead.
        submitButton.setEnabled(false);
        addDisposable(source
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> onLoggedIn(user, loginType), this::onLoginFailed));
    }

    private void onLoggedIn(LoginUserBean user, int loginType) {
        // The type is set on the user before the user is stored, so the stored user records how it
        // signed in.
        user.setLocalLoginType(loginType);
        LoginManager.getInstance().setUserInfo(user);
        // Set before finish, so onDestroy does not also post a cancel.
        loggedIn = true;
        LoginStateEvent event = new LoginStateEvent();
        event.setSuccess(true);
        event.setLoggedIn(true);
        event.setLocalLoginType(loginType);
        event.setUserInfo(user);
        EventBus.getInstance().post(event);
        // Runs the request's next step before the result is set and the screen closes. With no
        // request it returns at once.
        LoginFlowLauncher.launchLogin(this, getIntent().getParcelableExtra(EXTRA_LOGIN_REQUEST));
        setResult(RESULT_OK);
        finish();
    }

    private void onLoginFailed(Throwable throwable) {
        submitButton.setEnabled(true);
        ToastUtils.show(throwable.getMessage());
        LoginStateEvent event = new LoginStateEvent();
        // Server errors carry their NetApiException code. Any other error, such as a network or
        // social auth failure, is posted with -1.
        event.setCode(throwable instanceof NetApiException ? ((NetApiException) throwable).getCode() : -1);
        event.setMessage(throwable.getMessage());
        EventBus.getInstance().post(event);
    }

    @Override
    protected void onDestroy() {
        if (!loggedIn) {
            LoginStateEvent event = new LoginStateEvent();
            event.setCode(CODE_CANCELLED);
            EventBus.getInstance().post(event);
        }
        super.onDestroy();
    }
}
