/*
 * Initializes the TTAdSdk once per process and records success in a static flag. initSDK returns
 * early once that flag is set. On devices whose manufacturer matches one fixed string, it also
 * requires the phone-state and external-storage permissions before calling doInit. doInit builds a
 * TTAdConfig from the app context and the global AdConfig and Core settings, attaches MyCustomUI
 * only when the optional SDK class can be loaded, then calls TTAdSdk.init and sets the flag.
 * getModuleType and onModuleVersion hand fixed identifiers to the BaseConfig module framework.
 */
package com.ak.torch.plcsjsdk;

import android.Manifest;

import com.ak.base.app.AppHelper;
import com.ak.base.log.Logger;
import com.ak.base.utils.DeviceUtils;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.module.BaseConfig;
import com.ak.torch.core.Core;
import com.ak.torch.plcsjsdk.util.MyCustomUI;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * CSJConfig是穿山甲的初始化类
 */
public class CSJConfig extends BaseConfig {

    @Override
    public int getModuleType() {
        return 512;
    }

    @Override
    public String onModuleVersion() {
        return "5.9.3131";
    }


    /**
     * Set only after TTAdSdk.init returns, so a skipped permission check or an exception thrown by
     * init leaves it false and a later initSDK call tries again.
     */
    public static boolean isCSJInit;

    /**
     * 穿山甲初始化入口
     */
    public static void initSDK(String appId) {
        if (isCSJInit) {
            return;
        }
        // A failed permission check returns without touching isCSJInit, so calling initSDK again
        // after the permissions are granted will reach doInit.
        if (checkDevice()) {//小米手机需先检查权限
            if (!AppHelper.checkPermissions("CSJConfig initSDK", Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Logger.info("CSJConfig initSDK Mi phone lack of permission");
                return;
            }
        }
        doInit(appId);
    }

    private static void doInit(String appId) {
        Logger.info("CSJConfig  doInit");
        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(appId)//初始化穿山甲的appId
                .useTextureView(true)//使用textureView控件播放视频
                .appName(AppHelper.getContext().getPackageName())//应用名称，使用包名
                .allowShowPageWhenScreenLock(true)//是否允许在锁屏的时候展示广告
                .debug(AdConfig.debug)//debug调试模式
                .supportMultiProcess(false);//不开启多进程

        //直接下载的网络类型配置
        if (Core.getInstance().getDirectDownloadNetworkTypes() == null) {
            // When Core supplies no network types, the builder gets these two fixed values;
            // otherwise Core's values are passed through unchanged.
            builder.directDownloadNetworkType(4, 5);
        } else {
            builder.directDownloadNetworkType(Core.getInstance().getDirectDownloadNetworkTypes());
        }

        if (AdConfig.allowShowNotify) {
            builder.allowShowNotify(true);
        } else {
            builder.allowShowNotify(false);
        }

        //设置锁屏是否展示
        if (AdConfig.screenLockMode == 1) {
            builder.allowShowPageWhenScreenLock(true);
        } else if (AdConfig.screenLockMode == 2) {
            builder.allowShowPageWhenScreenLock(false);
        }

        //使用 TTCustomUI 优化的配置
        if (checkClass()) {
            Logger.info("CSJ  TTCustomUI exist");
            builder.customUI(new MyCustomUI());
        } else {
            Logger.info("CSJ  TTCustomUI  not exist");
        }

        // The flag is set after init, so an exception from TTAdSdk.init propagates to the caller
        // with isCSJInit still false.
        TTAdSdk.init(AppHelper.getContext(), builder.build());
        isCSJInit = true;
    }

    /**
     * 检查是否已经集成了穿山甲优化的sdk
     *
     * @return true 存在此类
     */
    private static boolean checkClass() {
        try {
            // Class.forName throws rather than returning null when the class is absent, and
            // catching Throwable also maps linkage errors during loading to false.
            return (Class.forName("com.bytedance.sdk.openadsdk.TTCustomUI") != null);
        } catch (Throwable tr) {
            return false;
        }
    }

    /**
     * 判断是否为小米手机
     *
     * @return true 为小米手机 false 不是
     */
    private static boolean checkDevice() {
        // Case-insensitive match against a single manufacturer string; getManufacturer must not
        // return null or this throws.
        if (DeviceUtils.getManufacturer().equalsIgnoreCase("xiaomi")) {
            return true;
        }
        return false;
    }
}
