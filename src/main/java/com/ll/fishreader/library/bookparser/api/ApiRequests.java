package com.ll.fishreader.library.bookparser.api;

import com.ll.fishreader.utils.UrlConfig;

import okhttp3.Request;

/**
 * Requests the parser library sends to the app's server.
 */
public class ApiRequests {

    /**
     * The cloud parser rules: {code, data:[{meta_data:{ver}, web_parser:[rule...]}]}.
     */
    public static Request buildConfigRequest() {
        return new Request.Builder().url(UrlConfig.getServerUrl() + "parser/rules").get().build();
    }
}
