/*
 * Starts a StubServer and puts its address into the system property the app reads for its server.
 * It then runs the nested Launch test through JUnitCore, which builds MainActivity inside
 * Robolectric. The server is stopped whether or not the run throws, failures are printed, and the
 * exit code is 0 only on success. Launch lets the main looper run for a while, prints the view
 * trees of the current tab and of the tab bar, and writes a screenshot.
 */
package com.ll.fishreader;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.ui.activity.MainActivity;
import com.ll.fishreader.utils.UrlConfig;
import com.ll.paofureader.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * "Start the app" outside of mvn test: a plain main() that starts the stand-in server, points the
 * app's setting at it and runs MainActivity in a Robolectric sandbox (through JUnitCore, the only
 * public entry to a sandbox); it prints the views of the tab shown and saves a screenshot.
 * Not picked up by surefire (the name doesn't match *Test).
 */
public class AppRunner {

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        // Set before the run starts; because it is a JVM-wide property, it is already there when
        // the sandboxed app reads it. The port is the value start returned.
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
        Result result;
        try {
            result = new JUnitCore().run(Launch.class);
        } finally {
            server.stop();
        }
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "APP RUN OK" : "APP RUN FAILED");
        // Exits explicitly so that the process ends with a status a script can check.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void run() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Twenty rounds of idling plus 100 ms sleeps, about 2 s in total, give work done on
            // other threads time to post its results back to the main looper.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            ViewPager pager = activity.findViewById(R.id.tab_vp);
            Fragment tab = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.tab_vp + ":" + pager.getCurrentItem());
            if (tab == null || tab.getView() == null) {
                throw new AssertionError("no tab shown");
            }
            System.out.println("tab " + pager.getCurrentItem() + ": " + tab.getClass().getName());
            dump(tab.getView(), "  ");
            System.out.println("tab bar:");
            dump(activity.findViewById(R.id.main_tab_controller), "  ");
            File png = Screenshots.write(Screenshots.capture(activity), "app_run.png");
            System.out.println("screenshot written to " + png.getAbsolutePath());
        }

        /**
         * Prints one line per view, depth-first, indenting two more spaces per level. TextViews
         * add their text, and views that are not VISIBLE are marked hidden.
         */
        private static void dump(View v, String indent) {
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            String shown = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
            System.out.println(indent + v.getClass().getName() + text + shown);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
