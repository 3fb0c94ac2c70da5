/*
 * Picks and opens the book a launch should show, and runs the start-up update check.
 * openChannelBook reports the channel's book id, fetches that book's detail on an io thread and
 * opens the reader from the main thread. requestOnLaunch fetches the screen config's book the same
 * way and hands it to openLaunchBook, which checks the front activity and a stored book id before
 * opening. UpgradeCheckStart is a ReminderQueue listener: its constructor starts the update check,
 * and the queue later calls handleStart to show or skip the dialog. Callers own the returned
 * Disposables.
 */
package com.ll.fishreader.launch;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ll.fishreader.App;
import com.ll.fishreader.bookdetail.model.remote.BookRepository;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.modulation.cloudactivity.ConfigurationController;
import com.ll.fishreader.modulation.model.remote.ModulationRepository;
import com.ll.fishreader.startup.ReminderQueue;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.update.UpdateDialogFragment;
import com.ll.fishreader.update.manager.UpdateManager;
import com.ll.fishreader.update.model.bean.UpdateInfo;
import com.ll.fishreader.utils.ChannelConfigLoader.ChannelConfig;
import com.ll.fishreader.utils.DialogUtils;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.SharedPrefs;

import java.lang.ref.WeakReference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Opens the book a launch asks for: on the first launch the install channel's book (reported as a
 * delivery-package user), on later launches the book the server's screen config names, once.
 */
public class ChannelBookOpener {
    /**
     * Preference key holding the id of the last launch book opened. Only one id is kept, so a
     * config that names A, then B, then A again opens A a second time.
     */
    private static final String KEY_LAUNCH_BOOK = "launch_book_opened";
    private static final ChannelBookOpener INSTANCE = new ChannelBookOpener();

    public static ChannelBookOpener getInstance() {
        return INSTANCE;
    }

    public Disposable openChannelBook(ChannelConfig config) {
        // The delivery-package report is sent before the detail fetch and whatever its outcome, so
        // it goes out even when the book cannot be loaded.
        ModulationRepository.getInstance().reportDeliveryPkgUserInfo(config.bookId);
        // The detail is fetched on an io thread and the reader starts on the main thread. It uses
        // the application context, since no activity is passed in. Fetch errors are only logged.
        return BookRepository.getInstance()
                .getBookDetail(config.bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detail -> ReadActivity.start(App.getAppContext(), detail.getBook(), false, null, null, true),
                        LogUtils::logError);
    }

    /**
     * Opens the screen config's book unless it was opened on an earlier launch; openAgain opens it
     * anyway.
     */
    public Disposable requestOnLaunch(Activity activity, boolean openAgain) {
        // Only a weak reference is captured, so a pending config request does not keep the
        // activity alive. If the activity is collected first, get() yields null and openLaunchBook
        // does nothing.
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        return com.ll.fishreader.model.repository.BookRepository.getInstance()
                .getScreenConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(book -> openLaunchBook(activityRef.get(), book, openAgain), LogUtils::logError);
    }

    private static void openLaunchBook(Activity activity, CollBookBean book, boolean openAgain) {
        // A finishing or collected activity, or a config with no book or an empty id, returns here
        // before anything is recorded.
        if (activity == null || activity.isFinishing() || book == null || TextUtils.isEmpty(book.getId())) {
            return;
        }
        // The id is recorded before the reader opens, and also when openAgain forces the open. For
        // example, with stored id "7", config book "7" opens only under openAgain, while "8" opens
        // and replaces the stored id.
        if (openAgain || !book.getId().equals(SharedPrefs.getInstance().getString(KEY_LAUNCH_BOOK))) {
            SharedPrefs.getInstance().putString(KEY_LAUNCH_BOOK, book.getId());
            ReadActivity.start(activity, book, false, null, null);
        }
    }

    /**
     * The update check at start: when the server offers a newer version, its reminder is enabled and
     * its turn shows the update dialog on the screen in front.
     */
    public static class UpgradeCheckStart implements ReminderQueue.StartListener {
        /**
         * Set only once a newer version is reported. It stays null when the check fails, returns
         * nothing, or has not finished when the queue reaches this reminder.
         */
        private UpdateInfo update;

        public UpgradeCheckStart() {
            UpdateManager.getInstance().checkUpdate()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onChecked(result.getUpdateInfo()), LogUtils::logError);
        }

        private void onChecked(UpdateInfo info) {
            // The reminder is enabled only when both a new version and the "check_upgrade" entry
            // exist. dispatch then lets the queue move on with that entry now enabled.
            ReminderQueue.Reminder reminder = ReminderQueue.getInstance().find("check_upgrade");
            if (info != null && info.getNewVersion() != null && reminder != null) {
                update = info;
                reminder.enabled = true;
                ReminderQueue.getInstance().dispatch();
            }
        }

        @Override
        public void handleStart(String key) {
            Activity activity = ConfigurationController.getActivity();
            // With no update, or no FragmentActivity in front to host the dialog, the queue is
            // dispatched at once so the next reminder is not held up.
            if (update == null || !(activity instanceof FragmentActivity)) {
                ReminderQueue.getInstance().dispatch();
                return;
            }
            UpdateDialogFragment fragment = new UpdateDialogFragment();
            fragment.setArguments(UpdateDialogFragment.newArguments(update.getNewVersion(),
                    update.getForceUpdate(), update.getUpdateContent(), update.getDownloadUrl()));
            DialogUtils.show(((FragmentActivity) activity).getSupportFragmentManager(), fragment);
        }
    }
}
