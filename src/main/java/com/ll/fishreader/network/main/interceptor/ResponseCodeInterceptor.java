/*
 * Checks only answers whose content subtype is json. It parses a copy of at most 1024 × 1024 bytes
 * of the body, so the original body stays readable downstream. A body that fails to parse, is not
 * an object, or has neither code passes through unchanged.
 */
package com.ll.fishreader.network.main.interceptor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ll.fishreader.network.main.exception.NetApiException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Turns a JSON answer whose envelope code ("code", else "error_code") is not 0 into a
 * NetApiException carrying that code and the "msg" text.
 */
public class ResponseCodeInterceptor implements Interceptor {
    private static final long MAX_PEEK = 1024 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        MediaType type = response.body() == null ? null : response.body().contentType();
        if (type == null || !"json".equals(type.subtype())) {
            return response;
        }
        JsonObject json;
        try {
            JsonElement element = new JsonParser().parse(response.peekBody(MAX_PEEK).string());
            json = element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return response;
        }
        // "code" takes precedence when present. For example, {"code":0,"error_code":5} passes.
        JsonElement code = json == null ? null : json.has("code") ? json.get("code") : json.get("error_code");
        if (code != null && code.isJsonPrimitive() && code.getAsInt() != 0) {
            JsonElement msg = json.get("msg");
            // The response is closed before throwing, since no caller will receive it.
            response.close();
            throw new NetApiException(code.getAsInt(), msg != null && msg.isJsonPrimitive() ? msg.getAsString() : null);
        }
        return response;
    }
}
