/*
 * Builds one DAO per entity for a single session. Each DAO gets its own copy of the master's
 * configuration with an identity scope of the requested type. Each is also registered under its
 * entity class, so the base session's generic methods can route an entity to its DAO. The getters
 * hand out these fixed instances.
 */
package com.ll.fishreader.model.gen;

import com.ll.fishreader.model.bean.BookChapterBean;
import com.ll.fishreader.model.bean.BookChapterCache;
import com.ll.fishreader.model.bean.BookRecord;
import com.ll.fishreader.model.bean.CollBookBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, written in the form greenDAO 3.2.2 generates.
 */
public class DaoSession extends AbstractDaoSession {
    private final CollBookBeanDao collBookBeanDao;
    private final BookRecordDao bookRecordDao;
    private final BookChapterBeanDao bookChapterBeanDao;
    private final BookChapterCacheBeanDao bookChapterCacheBeanDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Passing this gives each DAO a reference to the session it belongs to.
        collBookBeanDao = new CollBookBeanDao(config(daoConfigMap, CollBookBeanDao.class, type), this);
        bookRecordDao = new BookRecordDao(config(daoConfigMap, BookRecordDao.class, type), this);
        bookChapterBeanDao = new BookChapterBeanDao(config(daoConfigMap, BookChapterBeanDao.class, type), this);
        bookChapterCacheBeanDao = new BookChapterCacheBeanDao(config(daoConfigMap, BookChapterCacheBeanDao.class, type), this);

        // Registering by entity class lets the base session pick the matching DAO when handed an
        // entity object.
        registerDao(CollBookBean.class, collBookBeanDao);
        registerDao(BookRecord.class, bookRecordDao);
        registerDao(BookChapterBean.class, bookChapterBeanDao);
        registerDao(BookChapterCache.class, bookChapterCacheBeanDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning leaves the master's shared DaoConfig unchanged, so each session's identity
        // scope, and the objects cached in it, belong to this session alone. A DAO class missing
        // from the map makes get return null, and this line then throws.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public CollBookBeanDao getCollBookBeanDao() {
        return collBookBeanDao;
    }

    public BookRecordDao getBookRecordDao() {
        return bookRecordDao;
    }

    public BookChapterBeanDao getBookChapterBeanDao() {
        return bookChapterBeanDao;
    }

    public BookChapterCacheBeanDao getBookChapterCacheBeanDao() {
        return bookChapterCacheBeanDao;
    }
}
