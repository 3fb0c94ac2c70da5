package com.ll.fishreader.model.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.ll.fishreader.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remembers, per book id, the books put on the shelf (title, author) and the last time each was
 * opened with its content-provider ids. Kept in the preference file "book_shelf_store".
 */
public class BookShelfStore {
    private static volatile BookShelfStore instance;
    private SharedPreferences prefs;

    public static BookShelfStore getInstance() {
        if (instance == null) {
            synchronized (BookShelfStore.class) {
                if (instance == null) {
                    instance = new BookShelfStore();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("book_shelf_store", Context.MODE_PRIVATE);
    }

    public void addBook(String id, String title, String author) {
        update(id, "title", title, "author", author);
    }

    public void recordOpen(String bookId, String copyrightCpId, String operationCpId) {
        update(bookId, "copyright_cp_id", copyrightCpId, "operation_cp_id", operationCpId,
                "open_time", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Puts the key/value pairs into the book's entry, keeping its other keys.
     */
    private synchronized void update(String bookId, String... pairs) {
        try {
            JSONObject entry = new JSONObject(prefs.getString(bookId, "{}"));
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                entry.put(pairs[i], pairs[i + 1]);
            }
            prefs.edit().putString(bookId, entry.toString()).apply();
        } catch (JSONException e) {
            LogUtils.error(e);
        }
    }
}
