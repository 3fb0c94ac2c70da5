package com.ll.fishreader.social;

import android.app.Activity;

import com.ll.fishreader.social.data.SocialAuthResult;

import io.reactivex.Observable;
import standin.SocialSignIn;

/**
 * WeChat and QQ sign-in through their SDKs.
 */
public class SocialManager {
    public static final int TARGET_WECHAT = 1;
    public static final int TARGET_QQ = 2;

    /** Asks the target's SDK to sign the user in; emits its grant once, or a SocialError. */
    public static Observable<SocialAuthResult> auth(Activity activity, int target) {
        String appPackage = activity.getPackageName();
        return Observable.create(emitter -> {
            if (target != TARGET_WECHAT && target != TARGET_QQ) {
                emitter.onError(new SocialError(SocialError.ERROR_UNSUPPORTED, "不支持的登录方式"));
                return;
            }
            SocialSignIn.Grant grant = SocialSignIn.authorize(target == TARGET_WECHAT ? SocialSignIn.WECHAT : SocialSignIn.QQ, appPackage);
            emitter.onNext(new SocialAuthResult(grant.code, grant.token));
            emitter.onComplete();
        });
    }
}
