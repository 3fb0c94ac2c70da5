/*
 * Parcelable value describing what to open once login succeeds: a router jump URL, an activity
 * class name, a Bundle of extras and an Intent, any of which may be null. Instances come from the
 * Builder, which hands its four fields to the private constructor, and there are no setters
 * afterwards. To pass between components, the object is written by writeToParcel and rebuilt by
 * the Parcel constructor through CREATOR. Those two must handle the fields in the same order.
 */
package com.ll.fishreader.login.model.local;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public class LoginRequest implements Parcelable {

    private String routerJumpUrl;
    private String startActivityClass;
    private Bundle extras;
    private Intent intent;

    private LoginRequest() {
    }

    /**
     * Copies references, not contents, so later changes to the Bundle or Intent given to the
     * builder show up in this request too.
     */
    private LoginRequest(Builder builder){
        routerJumpUrl = builder.routerJumpUrl;
        startActivityClass = builder.startActivityClass;
        extras = builder.extras;
        intent = builder.intent;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    public String getRouterJumpUrl() {
        return routerJumpUrl;
    }

    @Nullable
    public String getStartActivityClass() {
        return startActivityClass;
    }

    @Nullable
    public Bundle getExtras() {
        return extras;
    }

    @Nullable
    public Intent getIntent() {
        return intent;
    }

    /**
     * Returns 0 because the object holds no file descriptors that would need flagging.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields as two strings, then the Bundle, then the Intent. Changing this order
     * without changing the Parcel constructor would misread every field after the change. Null
     * strings, a null Bundle and a null Intent can all be written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(routerJumpUrl);
        dest.writeString(startActivityClass);
        dest.writeBundle(extras);
        dest.writeParcelable(intent, flags);
    }

    protected LoginRequest(Parcel in) {
        routerJumpUrl = in.readString();
        startActivityClass = in.readString();
        // This class's own class loader is used so the Bundle contents and the Intent can be
        // unmarshalled when read back.
        extras = in.readBundle(getClass().getClassLoader());
        intent = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Android reads a Parcelable back through this public static field, which must be named
     * CREATOR.
     */
    public static final Parcelable.Creator<LoginRequest> CREATOR = new Parcelable.Creator<LoginRequest>() {
        @Override
        public LoginRequest createFromParcel(Parcel in) {
            return new LoginRequest(in);
        }

        @Override
        public LoginRequest[] newArray(int size) {
            return new LoginRequest[size];
        }
    };

    /**
     * Each setter returns the builder for chaining, and any field never set stays null. build can
     * be called more than once, and each call yields a new request with the same references.
     */
    public static class Builder {
        private String routerJumpUrl;
        private String startActivityClass;
        private Bundle extras;
        private Intent intent;

        public Builder routerJumpUrl(String routerJumpUrl){
            this.routerJumpUrl = routerJumpUrl;
            return this;
        }
        public Builder startActivityClass(String startActivityClass){
            this.startActivityClass = startActivityClass;
            return this;
        }
        public Builder extras(Bundle extras){
            this.extras = extras;
            return this;
        }
        public Builder intent(Intent intent){
            this.intent = intent;
            return this;
        }

        public LoginRequest build(){
            return new LoginRequest(this);
        }
    }

    /**
     * String keys for the success targets, kept with the class that carries them.
     */
    public static final String SUCCESS_START_ACTIVITY_KEY =
            "success_start_activity";
    public static final String SUCCESS_ROUTER_JUMP_KEY =
            "success_router_jump";

}
