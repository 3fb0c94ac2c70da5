/*
 * Before each test, gives AppUtils the Robolectric application, starts a StubServer on a free port
 * and points the server URL property at it, and makes RxJava's io scheduler run work on the
 * calling thread. After the test it resets the Rx hooks, stops the server and clears the property;
 * idle() drains tasks queued on the main looper.
 */
package com.ll.fishreader.bookstore;

import android.os.Looper;

import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.UrlConfig;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The store's tests: the stand-in server the app's setting points at, io work run at once and
 * main-thread work run by idle().
 */
public class StoreTestRule extends ExternalResource {
    public final StubServer server = new StubServer();
    public int port;

    @Override
    protected void before() throws Exception {
        AppUtils.setContext(RuntimeEnvironment.getApplication());
        // Port 0 lets the server choose a free port, and the returned port is written into the URL
        // below.
        port = server.start(0);
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + port + "/");
        // Trampoline makes io work finish before the subscribing call returns, so a test only
        // needs idle() for results posted to the main thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @Override
    protected void after() {
        RxJavaPlugins.reset();
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
