/*
 * Sets up the application in every process it runs in and keeps a static application context for
 * the rest of the code. attachBaseContext installs multidex support. onCreate then publishes the
 * context and initializes reporting, preferences, push and the daemon manager in every process. It
 * runs the full main-process setup only when the current process name equals the package name, and
 * the same test gates receiver unregistering in onTerminate. Both startActivity overrides pass
 * each intent through filterIntent, which can drop a delegate activity launch.
 */
package com.ll.fishreader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.ll.fishreader.active.ActiveService;
import com.ll.fishreader.broadcast.DateChangeReceiver;
import com.ll.fishreader.broadcast.ReceiverRegistry;
import com.ll.fishreader.cache.ConfigCache;
import com.ll.fishreader.config.manager.ConfigManager;
import com.ll.fishreader.library.bookparser.BookContentParser;
import com.ll.fishreader.library.manager.LibraryManager;
import com.ll.fishreader.model.data.DataManager;
import com.ll.fishreader.model.store.BookShelfStore;
import com.ll.fishreader.pangolin.AdvertisementManager;
import com.ll.fishreader.push.PushEnvironment;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.ChannelConfigLoader;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.ReportUtils;
import com.ll.fishreader.webview.WebViewHelper;
import com.ll.pushsdk.store.PreferenceStore;
import com.my.libalive.DaemonManager;
import com.qihoo.holmes.Config;
import com.qihoo.holmes.HolmesSdk;
import com.qihoo.sdk.report.QHStatAgent;
import com.squareup.leakcanary.LeakCanary;
import com.ss.android.downloadlib.activity.TTDelegateActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import me.weishu.reflection.Reflection;

public class App extends MultiDexApplication {
    /**
     * Null until onCreate runs; getAppContext, getInstance and getContext all return this one
     * field.
     */
    private static Context appContext;

    public static int lastStartSource = 0;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            Reflection.unseal(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any init call so that code reached from the SDK setup can already use
        // getAppContext() and the utils their context.
        appContext = this;
        AppUtils.setContext(this);

        // Runs before the process-name test, so these services are set up in child processes as
        // well as in the main one.
        initSdks();

        //判断进程名，保证只有主进程运行
        String processName = currentProcessName();
        // currentProcessName returns null when it cannot read the name; TextUtils.equals then
        // yields false, so such a process takes the other-process path and skips all main-process
        // setup.
        if (!TextUtils.equals(getPackageName(), processName)) {
            //其他进程
            initOtherProcess();
            return;
        }

        //主进程
        initMainProcess();
    }

    private void initSdks() {
        ReportUtils.init(this);
        PreferenceStore.init(this);
        PushEnvironment.init(this, PushEnvironment.DEFAULT_INTERVAL);
        DaemonManager.getInstance().init(this, null, (context, startSource) -> App.onServiceRestarted(context, startSource), null);
    }

    /**
     * Callback given to the daemon manager. It always logs and calls the agent's i method; the
     * extra keyed call carrying the source is made only for a non-zero startSource, so source 0 is
     * never sent under that key.
     */
    private static void onServiceRestarted(Context context, int startSource) {
        LogUtils.log("my-aliveapp", "onServiceRestarted startSource=" + startSource);
        QHStatAgent.i(context);
        if (startSource != 0) {
            QHStatAgent.a(context, "__fishreader_keepalive_src", startSource);
        }
    }

    //主进程初始化
    private void initMainProcess() {
        WebViewHelper.init(this, null);
        ConfigManager.getInstance().init(this);
        ReceiverRegistry.registerAll();
        BookContentParser.getInstance().init(this);
        // LeakCanary runs in debug builds only, and not inside its own analyzer process.
        if (AppConfig.debugFlag && !LeakCanary.isInAnalyzerProcess(this))
            LeakCanary.install(this);

        LibraryManager.getInstance().init(this);
        BookShelfStore.getInstance().init(this);

        ConfigCache.getInstance().loadConfig();

        AdvertisementManager.getInstance().init(this);

        AppUtils.init();

        DateChangeReceiver.register();

        DataManager.getInstance().onAppCreate();

        ActiveService.startService(this);

        // The channel is read through getAppContext, which already works here because onCreate
        // assigns appContext before calling initMainProcess.
        Config config = new Config();
        config.mAppkey = AppConfig.holmesAppKey;
        config.mChannel = String.valueOf(ChannelConfigLoader.getChannel(App.getAppContext()));
        HolmesSdk.init(this, config);
    }


    //其他进程进程初始化
    private void initOtherProcess() {

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Receivers are registered only in initMainProcess, so only the main process unregisters
        // them.
        String processName = currentProcessName();
        if (TextUtils.equals(getPackageName(), processName))
            ReceiverRegistry.unregisterAll();
    }

    @Override
    public void startActivity(Intent intent) {
        // A false result drops the launch silently; filterIntent may also have changed the intent.
        boolean filterSuccess = filterIntent(intent);
        if (filterSuccess) {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        boolean filterSuccess = filterIntent(intent);
        if (filterSuccess) {
            super.startActivity(intent, options);
        }
    }

    // 拦截 type 为 2 的 TTDelegateActivity 启动，并重置 type
    private boolean filterIntent(Intent intent) {
        // Matches either delegate activity class by class name, together with an int extra type of
        // 2; a missing extra reads as -1 and passes. For example, type 2 is reset to -1 in the
        // caller's intent and false is returned, so nothing starts, while type 1 or an intent with
        // no component returns true unchanged. Only starts made through the application context
        // reach this check.
        if (intent.getComponent() != null
                && (TTDelegateActivity.class.getName().equals(intent.getComponent().getClassName())
                || com.bytedance.sdk.openadsdk.activity.TTDelegateActivity.class.getName().equals(intent.getComponent().getClassName()))
                && intent.getIntExtra("type", -1) == 2) {
            intent.putExtra("type", -1);
            return false;
        } else
            return true;
    }

    /**
     * getInstance and getContext below are aliases that return the same field.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static Context getInstance() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }


    /**
     * Below API 28 the name is the first line of /proc/<pid>/cmdline, and String.trim also strips
     * the trailing NUL characters that end that file's entries. Any failure, including an empty
     * file where readLine returns null, prints the stack trace and returns null.
     */
    public static String currentProcessName() {
        // From API 28 the platform names the process itself (also where /proc has no entry for the pid).
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
            return getProcessName();
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String processName = reader.readLine().trim();
            reader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
