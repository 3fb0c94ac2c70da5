/*
 * Groups permission name strings for push. Four are built as AppConfig.packageName plus a suffix,
 * so the first reads com.ll.paofureader.permission.PUSH_PROVIDER; the fifth is a fixed platform
 * permission name.
 */
package com.ll.fishreader;

/**
 * Permissions class, define application's permissions here.
 */
public final class Permissions {
    public static final class PushPermissions {
        public static final String pushProviderPermission = AppConfig.packageName + ".permission.PUSH_PROVIDER";
        public static final String pushWriteProviderPermission = AppConfig.packageName + ".permission.PUSH_WRITE_PROVIDER";
        public static final String midPushReceivePermission = AppConfig.packageName + ".permission.MIPUSH_RECEIVE";
        public static final String processPushMsgPermission = AppConfig.packageName + ".permission.PROCESS_PUSH_MSG";
        public static final String interactAcrossUsersPermission = "android.permission.INTERACT_ACROSS_USERS";
    }
}
