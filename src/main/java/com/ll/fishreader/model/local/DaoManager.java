/*
 * Opens the database file named by DB_NAME through greenDAO once, in a lazily built singleton, and
 * shares a single DaoSession; CollBookManager takes its DAOs from this session.
 */
package com.ll.fishreader.model.local;

import com.ll.fishreader.model.gen.DaoMaster;
import com.ll.fishreader.model.gen.DaoSession;
import com.ll.fishreader.utils.AppUtils;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Opens the app's database once and hands out its session. Every read returns fresh entities.
 */
public class DaoManager {
    private static final String DB_NAME = "FishReader_DB";
    private static volatile DaoManager instance;

    private final DaoSession daoSession;

    private DaoManager() {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(AppUtils.getContext(), DB_NAME);
        // getWritableDb() opens the file, creating it if needed, on the calling thread, so the
        // first getInstance call does disk work.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession(IdentityScopeType.None);
    }

    public static DaoManager getInstance() {
        if (instance == null) {
            // The volatile field plus this second check keeps two threads from opening the
            // database twice.
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager();
                }
            }
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
