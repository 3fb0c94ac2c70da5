package com.ll.fishreader.social.data;

/**
 * A granted social sign-in: WeChat gives a code; QQ gives its openid as the code and an access
 * token.
 */
public class SocialAuthResult {
    private final String code;
    private final String token;

    public SocialAuthResult(String code, String token) {
        this.code = code;
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
