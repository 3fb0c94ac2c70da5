package com.ll.fishreader.login.flow;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.login.model.local.LoginRequest;

/**
 * Carries out what a login request asks for once the user is signed in: its intent, its activity
 * class (with its extras) and its router jump.
 */
public class LoginFlowLauncher {

    public static void launchLogin(Context context, @Nullable LoginRequest request) {
        if (request == null) {
            return;
        }
        Intent intent = request.getIntent();
        if (intent == null && !TextUtils.isEmpty(request.getStartActivityClass())) {
            intent = new Intent().setClassName(context, request.getStartActivityClass());
        }
        if (intent != null) {
            if (request.getExtras() != null) {
                intent.putExtras(request.getExtras());
            }
            UrlRouter.startActivity(context, intent);
        }
        if (!TextUtils.isEmpty(request.getRouterJumpUrl())) {
            UrlRouter.route(context, request.getRouterJumpUrl(), null);
        }
    }
}
