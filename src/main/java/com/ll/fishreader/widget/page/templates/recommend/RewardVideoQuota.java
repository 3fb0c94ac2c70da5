/*
 * Keeps a per-day count of reward actions in SharedPrefs, one JSON record per reward key, and
 * tells callers whether today's limit is used up. Each record holds a "date" string (yyyy-MM-dd in
 * the default locale) and a "watch_count"; a record dated on an earlier day counts as zero.
 * Subclasses supply the ReaderAdConfig whose daily limit applies, while other code can call the
 * static method directly with its own config.
 */
package com.ll.fishreader.widget.page.templates.recommend;

import android.text.TextUtils;

import com.ll.fishreader.reader.module.bean.ReaderAdConfig;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.fishreader.widget.page.templates.TemplateLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于记录 RewardVideo 和 TipLoader 观看记录
 */

public abstract class RewardVideoQuota extends TemplateLoader {

    public static final String ADD_COIN_KEY = "_add_coin";
    public static final String ADD_FREE_AD_TIME_KEY = "_add_free_ad_time";
    private static final String WATCH_COUNT_KEY = "reward_video_watch_count";
    private static SimpleDateFormat dateFormat;


    protected abstract ReaderAdConfig getReaderAdConfig();

    /**
     * 当日观看次数是否达到上线
     * @param addCount 是否记录次数
     */
    protected synchronized boolean isWatchLimitReached(String key, boolean addCount) {
        return isWatchLimitReached(getReaderAdConfig(), key, addCount);
    }

    /**
     * @param addCount 是否记录当日观看次数
     * @param key      奖励key
     */
    public static synchronized boolean isWatchLimitReached(ReaderAdConfig config, String key, boolean addCount) {
        // The formatter is created lazily and shared, but it is only used inside this
        // class-synchronized method, so the non-thread-safe SimpleDateFormat is never used by two
        // threads at once.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }

        String date = dateFormat.format(new Date());
        // The stored key is the fixed prefix plus the caller's suffix, so each reward kind (coins,
        // ad-free time) has its own separate daily counter.
        key = WATCH_COUNT_KEY + key;
        String stored =SharedPrefs.getInstance().getString(key);
        if (!TextUtils.isEmpty(stored)) {
            try {
                JSONObject watchCount = new JSONObject(stored);
                String oldDate = (String) watchCount.get("date");
                if (date.equals(oldDate)) {

                    int count = (Integer) watchCount.get("watch_count");
                    // With no config the limit is 5. Example with limit 3: a stored count of 3
                    // returns true and writes nothing; a stored count of 2 with addCount becomes 3
                    // and returns false, so the call that records the last allowed watch still
                    // reports "not reached".
                    if (count >= ((config != null) ? config.getDailyLimit() : 5)) {
                        return true;
                    } else if (addCount) {
                        watchCount.put("watch_count", ++count);
                        SharedPrefs.getInstance().putString(key, watchCount.toString());
                    }
                } else if (addCount) {
                    watchCount.put("watch_count", 1);
                    watchCount.put("date", date);
                    SharedPrefs.getInstance().putString(key, watchCount.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (addCount) {
            JSONObject watchCount = new JSONObject();
            try {
                watchCount.put("watch_count", 1);
                watchCount.put("date", date);
                SharedPrefs.getInstance().putString(key, watchCount.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
