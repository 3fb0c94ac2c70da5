// Stands in for the WeChat and QQ sign-in SDKs: the user always agrees, and the grant is a plain code built from the request.
package standin;

public final class SocialSignIn {
    public static final int WECHAT = 1;
    public static final int QQ = 2;

    /** What a sign-in SDK hands back: WeChat an authorization code; QQ an openid and an access token. */
    public static final class Grant {
        public final String code;
        public final String token;

        Grant(String code, String token) {
            this.code = code;
            this.token = token;
        }
    }

    private SocialSignIn() {
    }

    /** The grant for the app; IllegalArgumentException for a platform this stand-in does not know. */
    public static Grant authorize(int platform, String appPackage) {
        switch (platform) {
            case WECHAT:
                return new Grant("wx-" + appPackage, null);
            case QQ:
                return new Grant("qq-" + appPackage, "token-" + appPackage);
            default:
                throw new IllegalArgumentException("unknown platform " + platform);
        }
    }
}
