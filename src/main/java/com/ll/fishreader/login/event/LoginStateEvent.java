package com.ll.fishreader.login.event;

/**
 * Posted on the EventBus when a login ends (success, failure or cancel) and on logout.
 * code -9999 means the user cancelled. data is the user, sent to web pages as JSON.
 */
public class LoginStateEvent implements LoginEvent {
    private boolean loggedIn;
    private boolean success;
    private int code;
    private String message;
    private int localLoginType;
    private Object data;

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLocalLoginType(int localLoginType) {
        this.localLoginType = localLoginType;
    }

    public Object getData() {
        return data;
    }

    /** The user (a login.model.bean.LoginUserBean). */
    public void setUserInfo(Object userInfo) {
        this.data = userInfo;
    }
}
