package com.ll.fishreader.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The install channel's config, packed into the app as the asset channel_config.json:
 * {"channel": 12, "book_id": "..."}. A build without it has channel 0 and no channel book.
 */
public class ChannelConfigLoader {
    private static final String ASSET = "channel_config.json";
    private static ChannelConfig config;
    private static boolean loaded;

    public static class ChannelConfig {
        @SerializedName("channel")
        public int channel;
        @SerializedName("book_id")
        public String bookId;
    }

    /** The config, or null when the app carries none or it cannot be read. */
    public static synchronized ChannelConfig load(Context context) {
        if (!loaded) {
            loaded = true;
            try (Reader reader = new InputStreamReader(context.getAssets().open(ASSET), "UTF-8")) {
                config = new Gson().fromJson(reader, ChannelConfig.class);
            } catch (Exception e) {
                config = null;
            }
        }
        return config;
    }

    public static int getChannel(Context context) {
        ChannelConfig c = load(context);
        return c == null ? 0 : c.channel;
    }

    /** Whether the channel names a book. */
    public static boolean isEnabled() {
        ChannelConfig c = load(AppUtils.getContext());
        return c != null && !TextUtils.isEmpty(c.bookId);
    }
}
