// Stands in for the Qihoo Holmes SDK's set-up options.
package com.qihoo.holmes;

public class Config {
    public String mAppkey;
    public String mChannel;
}
