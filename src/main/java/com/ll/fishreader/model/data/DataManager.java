package com.ll.fishreader.model.data;

import com.ll.fishreader.model.local.DaoManager;

/**
 * The app's local data: the database opens when the app starts, not on the first screen that reads it.
 */
public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public void onAppCreate() {
        DaoManager.getInstance();
    }
}
