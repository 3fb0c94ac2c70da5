package com.ll.fishreader.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes a value for a request parameter (URL-safe Base64 of its UTF-8 bytes).
 */
public class StringCodec {
    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
