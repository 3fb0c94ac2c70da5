/*
 * Holds compile-time constants for the build: package name, build type and channel, keys and ids
 * for the SDKs and sharing services, version numbers, a server code, two age bounds and five
 * feature flags. Nothing here is computed, and other classes read the fields directly. App uses
 * debugFlag and holmesAppKey, and Permissions prefixes its permission names with packageName.
 */
package com.ll.fishreader;

/**
 * APP配置信息
 */
public final class AppConfig {
    /**
     * Because this is a constant false, App.initMainProcess never installs LeakCanary.
     */
    public final static boolean debugFlag = false;
    //应用ID
    public static final String packageName = "com.ll.paofureader";
    public static final String buildType = "release";
    public static final String channelName = "";


    public static final String umengAppKey = "YOUR_APP_KEY";
    public static final String adAppIdOne = "YOUR_AD_APP_ID_ONE";

    public static final String adAppIdThree = "YOUR_AD_APP_ID_THREE";

    /**
     * Copied into the HolmesSdk config as its app key in App.initMainProcess.
     */
    public static final String holmesAppKey = "YOUR_APP_KEY";

    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";

    public static final String qqAppId = "YOUR_QQ_APP_ID";
    public static final String qqAppSecretA = "YOUR_QQ_APP_SECRET_A";
    public static final String qqAppSecretB = "YOUR_QQ_APP_SECRET_B";

    public static final String weiboAppKey = "YOUR_WEIBO_APP_KEY";
    public static final String weiboRedirectUri = "https://api.weibo.com/oauth2/default.html";


    //版本 code
    public static final int versionCode = 10906;
    //版本 name
    public static final String versionName = "1.9.6";
    public static final int buildNumber = 1294;

    public static final int serverCode = 10001;

    public static final String bytedanceAppId = "YOUR_BYTEDANCE_APP_ID";

    public static final String adAppIdTwo = "YOUR_AD_APP_ID_TWO";

    public static final int minAge = 118;

    public static final int maxAge = 180;

    public static final String adAppIdFour = "YOUR_AD_APP_ID_FOUR";

    public static final boolean enableFlagA = true;

    public static final boolean enableFlagB = true;

    public static final boolean enableFlagC = true;

    public static final boolean enableFlagD = true;

    public static final boolean enableFlagE = false;

}
