package com.ll.fishreader.network.main.exception;

import java.io.IOException;

/**
 * The server answered with a non-zero code in its envelope ({"code" or "error_code", "msg"}).
 * It is an IOException so that it can leave an OkHttp interceptor and reach Rx's onError as is.
 */
public class NetApiException extends IOException {
    private final int code;

    public NetApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
