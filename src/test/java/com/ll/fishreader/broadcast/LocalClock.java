package com.ll.fishreader.broadcast;

import android.os.Looper;

import com.google.gson.Gson;
import com.ll.fishreader.cache.ConfigCache;
import com.ll.fishreader.model.bean.config.BookConfig;

import org.robolectric.util.ReflectionHelpers;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the local time of day is set through the default time zone (the clock itself is
 * the machine's), the server config is put in place, and background work is waited for.
 */
public final class LocalClock {
    private static final TimeZone ORIGINAL = TimeZone.getDefault();

    private LocalClock() {
    }

    public static void set(int hour, int minute) {
        long utcMinute = (System.currentTimeMillis() / 60000) % 1440;
        long offset = hour * 60 + minute - utcMinute;
        if (offset > 720) {
            offset -= 1440;
        } else if (offset <= -720) {
            offset += 1440;
        }
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "local"));
    }

    public static void reset() {
        TimeZone.setDefault(ORIGINAL);
    }

    public static void config(String flowConfigJson) {
        BookConfig config = new Gson().fromJson("{\"flow_config\":" + flowConfigJson + "}", BookConfig.class);
        ReflectionHelpers.setField(ConfigCache.getInstance(), "config", config);
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Lets posted and background work run for a moment. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    public static void settleQuietly() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
