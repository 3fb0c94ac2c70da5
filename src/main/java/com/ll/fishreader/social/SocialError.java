package com.ll.fishreader.social;

/**
 * A social sign-in that did not complete; code tells why.
 */
public class SocialError extends Throwable {
    public static final int ERROR_UNSUPPORTED = -1;

    private final int code;

    public SocialError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
