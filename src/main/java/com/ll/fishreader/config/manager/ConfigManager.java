/*
 * Fetches the pop-up activities once at init on an io thread, then on the main thread joins each
 * with its saved show record. getDueActivity checks that record against the activity's daily and
 * total limits, and recordShown updates and saves it. init must run before any other call, because
 * prefs is only set there.
 */
package com.ll.fishreader.config.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ll.fishreader.modulation.cloudactivity.CloudActivityHelper;
import com.ll.fishreader.modulation.model.bean.activity.ActivityBean;
import com.ll.fishreader.modulation.model.local.LocalActivityInfo;
import com.ll.fishreader.modulation.model.remote.ModulationRepository;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.DateFormatter;
import com.ll.fishreader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The pop-up activities the server configures for this install (/Config/getPopWindowInfo), each with
 * its show record, kept in the preference file "pop_window_activity" by activity id.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private SharedPreferences prefs;
    /**
     * Replaced as a whole list, never changed in place, and volatile so every thread sees the
     * loaded list; it is empty until the fetch succeeds.
     */
    private volatile List<ActivityBean> activities = new ArrayList<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("pop_window_activity", Context.MODE_PRIVATE);
        ModulationRepository.getInstance()
                .getActivitiesInfo(AppUtils.getFirstInstallTime())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setActivities, LogUtils::logError);
    }

    private void setActivities(List<ActivityBean> list) {
        for (ActivityBean activity : list) {
            // A missing record starts from a fresh LocalActivityInfo, so the activity counts as
            // never shown.
            LocalActivityInfo info = LocalActivityInfo.fromJson(prefs.getString(activity.getId(), null));
            activity.setInfo(info != null ? info : new LocalActivityInfo());
        }
        // Assigned only after every activity has its info, so getDueActivity never sees an
        // activity without one.
        activities = list;
        CloudActivityHelper.onActivitiesLoaded();
    }

    public ActivityBean getActivity(String id) {
        for (ActivityBean activity : activities) {
            // id must not be null. Returns null while the list is still loading or when no
            // activity has this id.
            if (id.equals(activity.getId())) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The activity when it may still pop up today: shown fewer times than its daily and total
     * limits (a limit of 0 or less means none).
     */
    public ActivityBean getDueActivity(String id) {
        ActivityBean activity = getActivity(id);
        if (activity == null) {
            return null;
        }
        LocalActivityInfo info = activity.getInfo();
        // Shows counted on an earlier day do not count toward today. E.g. with a daily limit of 2,
        // two shows today block it, and tomorrow today is 0 again.
        int today = today().equals(info.getLastDate()) ? info.getTodayShownTimes() : 0;
        boolean dailyLeft = activity.getEverydayShowTimes() <= 0 || today < activity.getEverydayShowTimes();
        boolean totalLeft = activity.getTotalShowTimes() <= 0 || info.getTotalShownTimes() < activity.getTotalShowTimes();
        return dailyLeft && totalLeft ? activity : null;
    }

    public void recordShown(ActivityBean activity) {
        LocalActivityInfo info = activity.getInfo();
        String today = today();
        // A new day restarts the count at 1; otherwise it adds one, e.g. lastDate today with 1
        // shown becomes 2.
        info.setTodayShownTimes(today.equals(info.getLastDate()) ? info.getTodayShownTimes() + 1 : 1);
        info.setLastDate(today);
        info.setTotalShownTimes(info.getTotalShownTimes() + 1);
        // apply writes the preference in the background; the in-memory info has already changed.
        prefs.edit().putString(activity.getId(), LocalActivityInfo.toJson(info)).apply();
    }

    /**
     * Both the stored lastDate and this value use the same pattern, so comparing the strings
     * compares calendar days.
     */
    private static String today() {
        return DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd");
    }
}
