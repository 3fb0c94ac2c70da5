package com.ll.fishreader.network.main.interceptor;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Signs every request to the server: header ts (milliseconds) and header sign, the MD5 hex of ts
 * followed by the request body, or by the raw query when there is no body. Web pages get the same
 * signature for their own requests through {@link #getSignatureInfo(String)}.
 */
public class SignatureInterceptor implements Interceptor {

    /** {"ts": ..., "sign": ...} for a body a web page is about to send. */
    public static String getSignatureInfo(String body) {
        String ts = String.valueOf(System.currentTimeMillis());
        JsonObject info = new JsonObject();
        info.addProperty("ts", ts);
        info.addProperty("sign", sign(ts, (body == null ? "" : body).getBytes(StandardCharsets.UTF_8)));
        return info.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        byte[] payload;
        if (request.body() != null && request.body().contentLength() != 0) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            payload = buffer.readByteArray();
        } else {
            String query = request.url().encodedQuery();
            payload = (query == null ? "" : query).getBytes(StandardCharsets.UTF_8);
        }
        String ts = String.valueOf(System.currentTimeMillis());
        return chain.proceed(request.newBuilder()
                .header("ts", ts)
                .header("sign", sign(ts, payload))
                .build());
    }

    private static String sign(String ts, byte[] payload) {
        return new Buffer().writeUtf8(ts).write(payload).md5().hex();
    }
}
