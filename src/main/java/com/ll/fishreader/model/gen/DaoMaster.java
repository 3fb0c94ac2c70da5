/*
 * Ties the four DAOs into one schema at version 1. The static helpers create or drop every table,
 * and the constructor registers each DAO class so the base class can build its configuration.
 * newSession then hands those configurations to a DaoSession, and OpenHelper builds all tables
 * when the database file is first created.
 */
package com.ll.fishreader.model.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1), written in the form greenDAO 3.2.2 generates: creates the
 * tables and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, each statement becomes CREATE TABLE IF NOT EXISTS, so calling
        // this on a database that already has the tables leaves them and their rows untouched.
        CollBookBeanDao.createTable(db, ifNotExists);
        BookRecordDao.createTable(db, ifNotExists);
        BookChapterBeanDao.createTable(db, ifNotExists);
        BookChapterCacheBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        CollBookBeanDao.dropTable(db, ifExists);
        BookRecordDao.dropTable(db, ifExists);
        BookChapterBeanDao.dropTable(db, ifExists);
        BookChapterCacheBeanDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each DAO class must be registered here before newSession runs, because DaoSession looks
        // up its configuration in daoConfigMap by class.
        super(db, SCHEMA_VERSION);
        registerDaoClass(CollBookBeanDao.class);
        registerDaoClass(BookRecordDao.class);
        registerDaoClass(BookChapterBeanDao.class);
        registerDaoClass(BookChapterCacheBeanDao.class);
    }

    public DaoSession newSession() {
        // The default session uses a per-session identity scope, so loading the same key twice in
        // one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables when the database is first made.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false because onCreate runs only for a new database file, where no
            // table exists yet.
            createAllTables(db, false);
        }
    }
}
