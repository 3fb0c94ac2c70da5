/*
 * Builds an AlertDialog whose confirm button starts clearCache. clearCache runs on the RxJava io
 * scheduler: it deletes every entry under the directory FileUtil.getCacheDir returns, keeping the
 * directory itself, then formats the size of what remains with CacheSizeUtil and posts that text
 * as a TagEvent on EventBus. Errors go to LogUtils.error.
 */
package com.ll.fishreader.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.event.TagEvent;
import com.ll.fishreader.utils.CacheSizeUtil;
import com.ll.fishreader.utils.FileUtil;
import com.ll.fishreader.utils.LogUtils;
import com.ll.paofureader.R;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * Asks before clearing the app's cache; once cleared, the new cache size is posted as a TagEvent.
 */
public class ClearCacheDialog extends AlertDialog {

    public ClearCacheDialog(Context context) {
        super(context);
        setTitle(R.string.clear_cache_dialog_title);
        setMessage(context.getString(R.string.clear_cache_dialog_content));
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.clear_cache_dialog_cancel),
                (dialog, which) -> dismiss());
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.clear_cache_dialog_confirm),
                (dialog, which) -> clearCache());
    }

    private void clearCache() {
        Single.fromCallable(() -> {
            File dir = FileUtil.getCacheDir("");
            // listFiles returns null when the path is not a readable directory; nothing is deleted
            // then, but the size is still measured and posted.
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
            // Measured after deletion, so any entries that could not be deleted still count in the
            // posted size.
            return CacheSizeUtil.formatSize(dir);
        }).subscribeOn(Schedulers.io())
                .subscribe(size -> EventBus.getInstance().post(new TagEvent(size)), LogUtils::error);
    }

    private static void delete(File file) {
        // Children go first because File.delete removes a directory only when it is empty; for a
        // plain file listFiles returns null and the loop is skipped.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result of delete is ignored, so an entry that fails stays in place and the walk goes
        // on.
        file.delete();
    }
}
