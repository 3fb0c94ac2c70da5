package com.ll.fishreader.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import okio.ByteString;

/**
 * Device identifiers and the request timestamp sent to the server.
 */
public class CommonUtils {
    /** What getImei gives when the device does not tell its IMEI. */
    public static final String DEFAULT_IMEI = "YYZS_DEFAULT_IMEI";

    /** Seconds since the epoch. */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception e) {
            LogUtils.d("no IMEI: " + e);
        }
        return DEFAULT_IMEI;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** MD5 (hex) of the IMEI and the Android id: one stable id of the device. */
    public static String getM2(Context context) {
        return md5(getImei(context) + getDeviceId(context));
    }

    private static String md5(String s) {
        return ByteString.encodeUtf8(s).md5().hex();
    }
}
