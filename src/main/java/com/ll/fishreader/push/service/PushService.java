/*
 * Fetches pushes off the main thread and shows the new ones as notifications on the main thread.
 * fetchAndDeliver subscribes to the repository's push list, passes the list to deliver, and gives
 * deliver's result to onDelivered. deliver reads the stored id list, skips ids already in it,
 * shows the rest and writes the longer list back, so that stored string is the state shared
 * between calls.
 */
package com.ll.fishreader.push.service;

import android.text.TextUtils;

import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.push.NotificationManager;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.SharedPrefs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fetches the server's pushes and shows each as a notification. The ids shown today are kept under
 * PUSH_ID (cleared on a new day), so a push is shown once a day.
 */
public class PushService {
    private static final String TAG = "PushService";
    private static final String PUSH_ID_KEY = "PUSH_ID";

    /**
     * onDelivered gets the pushes shown now; onError, when given, gets a failed fetch.
     */
    public static void fetchAndDeliver(Consumer<List<NotificationManager.NotificationEntity>> onDelivered,
                                       Consumer<Throwable> onError) {
        // Because of observeOn(mainThread), deliver, the notifications and both consumers run on
        // the main thread. onError may be null; onDelivered is called with no null check.
        BookRepository.getInstance().getPushInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pushes -> onDelivered.accept(deliver(pushes)), throwable -> {
                    LogUtils.e(TAG, "push fetch failed", throwable);
                    if (onError != null) {
                        onError.accept(throwable);
                    }
                });
    }

    private static List<NotificationManager.NotificationEntity> deliver(List<NotificationManager.NotificationEntity> pushes) {
        String shown = SharedPrefs.getInstance().getString(PUSH_ID_KEY);
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
        // anything is added. TextUtils.isEmpty covers both null and an empty string, so with
        // nothing stored the list starts empty instead of holding one empty id.
        List<String> shownIds = new ArrayList<>(TextUtils.isEmpty(shown)
                ? new ArrayList<>() : Arrays.asList(shown.split(",")));
        List<NotificationManager.NotificationEntity> delivered = new ArrayList<>();
        for (NotificationManager.NotificationEntity push : pushes) {
            String id = String.valueOf(push.id);
            if (shownIds.contains(id)) {
                continue;
            }
            NotificationManager.getInstance(AppUtils.getContext()).showNotification(push);
            shownIds.add(id);
            delivered.add(push);
        }
        // The ids are saved once, after the loop. For example, with "3,7" stored and pushes 7 and
        // 9, only 9 is shown, "3,7,9" is stored and [9] is returned.
        SharedPrefs.getInstance().putString(PUSH_ID_KEY, TextUtils.join(",", shownIds));
        return delivered;
    }
}
