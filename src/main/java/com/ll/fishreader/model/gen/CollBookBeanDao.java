/*
 * Maps CollBookBean objects to rows of COLL_BOOK_BEAN through greenDAO, keyed by the String id.
 * createTable lays out 21 columns: text fields for title, author, cover, provider ids and chapter
 * and reading info, one integer status, and nine flags stored as 0 or 1 integers. bindValues
 * writes an entity into an insert or update statement in column order, and readEntity rebuilds it
 * from a cursor row. The Properties ordinals, the CREATE TABLE order, bind indexes and cursor
 * offsets therefore have to stay in step. The key methods let the base class identify and cache
 * books by id.
 */
package com.ll.fishreader.model.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ll.fishreader.model.bean.CollBookBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COLL_BOOK_BEAN", written in the form greenDAO 3.2.2 generates.
 */
public class CollBookBeanDao extends AbstractDao<CollBookBean, String> {

    public static final String TABLENAME = "COLL_BOOK_BEAN";

    /**
     * Properties of entity CollBookBean; DaoConfig reads them by reflection.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property; it is a String, so the app assigns it and the
         * database does not number rows.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Author = new Property(2, String.class, "author", false, "AUTHOR");
        public final static Property Cover = new Property(3, String.class, "cover", false, "COVER");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property CopyrightCpId = new Property(5, String.class, "copyrightCpId", false, "COPYRIGHT_CP_ID");
        public final static Property OperationCpId = new Property(6, String.class, "operationCpId", false, "OPERATION_CP_ID");
        public final static Property ReadParam = new Property(7, String.class, "readParam", false, "READ_PARAM");
        public final static Property LastChapter = new Property(8, String.class, "lastChapter", false, "LAST_CHAPTER");
        public final static Property LastChapterId = new Property(9, String.class, "lastChapterId", false, "LAST_CHAPTER_ID");
        public final static Property Updated = new Property(10, String.class, "updated", false, "UPDATED");
        public final static Property LastRead = new Property(11, String.class, "lastRead", false, "LAST_READ");
        /**
         * The nine boolean properties from here on are declared as boolean.class but live in
         * INTEGER columns. bindValues converts them to 1 and 0, and readEntity turns them back
         * with a nonzero test.
         */
        public final static Property IsUpdate = new Property(12, boolean.class, "isUpdate", false, "IS_UPDATE");
        public final static Property IsLocal = new Property(13, boolean.class, "isLocal", false, "IS_LOCAL");
        public final static Property NeedSync = new Property(14, boolean.class, "needSync", false, "NEED_SYNC");
        public final static Property Recommended = new Property(15, boolean.class, "recommended", false, "RECOMMENDED");
        public final static Property InShelf = new Property(16, boolean.class, "inShelf", false, "IN_SHELF");
        public final static Property Synced = new Property(17, boolean.class, "synced", false, "SYNCED");
        public final static Property OffShelf = new Property(18, boolean.class, "offShelf", false, "OFF_SHELF");
        public final static Property Operated = new Property(19, boolean.class, "operated", false, "OPERATED");
        public final static Property Online = new Property(20, boolean.class, "online", false, "ONLINE");
    }

    public CollBookBeanDao(DaoConfig config) {
        super(config);
    }

    public CollBookBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is TEXT PRIMARY KEY NOT NULL, so a book needs an id before insert. UPDATED and
        // LAST_READ are plain TEXT columns, so whatever string the entity holds is stored as is,
        // with no date handling here.
        db.execSQL("CREATE TABLE " + constraint + "\"COLL_BOOK_BEAN\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"TITLE\" TEXT," +
                "\"AUTHOR\" TEXT," +
                "\"COVER\" TEXT," +
                "\"STATUS\" INTEGER NOT NULL," +
                "\"COPYRIGHT_CP_ID\" TEXT," +
                "\"OPERATION_CP_ID\" TEXT," +
                "\"READ_PARAM\" TEXT," +
                "\"LAST_CHAPTER\" TEXT," +
                "\"LAST_CHAPTER_ID\" TEXT," +
                "\"UPDATED\" TEXT," +
                "\"LAST_READ\" TEXT," +
                "\"IS_UPDATE\" INTEGER NOT NULL," +
                "\"IS_LOCAL\" INTEGER NOT NULL," +
                "\"NEED_SYNC\" INTEGER NOT NULL," +
                "\"RECOMMENDED\" INTEGER NOT NULL," +
                "\"IN_SHELF\" INTEGER NOT NULL," +
                "\"SYNCED\" INTEGER NOT NULL," +
                "\"OFF_SHELF\" INTEGER NOT NULL," +
                "\"OPERATED\" INTEGER NOT NULL," +
                "\"ONLINE\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLL_BOOK_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CollBookBean entity) {
        // Every parameter is cleared to NULL first, so each String field skipped below because it
        // is null ends up NULL in the row instead of a leftover value from a previous entity on a
        // reused statement.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(3, author);
        }
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        // status is an int and is always bound; nothing here limits its range.
        stmt.bindLong(5, entity.getStatus());
        String copyrightCpId = entity.getCopyrightCpId();
        if (copyrightCpId != null) {
            stmt.bindString(6, copyrightCpId);
        }
        String operationCpId = entity.getOperationCpId();
        if (operationCpId != null) {
            stmt.bindString(7, operationCpId);
        }
        String readParam = entity.getReadParam();
        if (readParam != null) {
            stmt.bindString(8, readParam);
        }
        String lastChapter = entity.getLastChapter();
        if (lastChapter != null) {
            stmt.bindString(9, lastChapter);
        }
        String lastChapterId = entity.getLastChapterId();
        if (lastChapterId != null) {
            stmt.bindString(10, lastChapterId);
        }
        String updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindString(11, updated);
        }
        String lastRead = entity.getLastRead();
        if (lastRead != null) {
            stmt.bindString(12, lastRead);
        }
        // Each flag becomes 1L for true and 0L for false; a book that is on the shelf but not
        // local binds IN_SHELF as 1 and IS_LOCAL as 0.
        stmt.bindLong(13, entity.isUpdate() ? 1L : 0L);
        stmt.bindLong(14, entity.isLocal() ? 1L : 0L);
        stmt.bindLong(15, entity.isNeedSync() ? 1L : 0L);
        stmt.bindLong(16, entity.isRecommended() ? 1L : 0L);
        stmt.bindLong(17, entity.isInShelf() ? 1L : 0L);
        stmt.bindLong(18, entity.isSynced() ? 1L : 0L);
        stmt.bindLong(19, entity.isOffShelf() ? 1L : 0L);
        stmt.bindLong(20, entity.isOperated() ? 1L : 0L);
        stmt.bindLong(21, entity.isOnline() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CollBookBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the id from the first column of this entity's block, at offset, and returns null
        // for a NULL cell.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CollBookBean readEntity(Cursor cursor, int offset) {
        CollBookBean entity = new CollBookBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CollBookBean entity, int offset) {
        // Each setter takes the column at offset plus the property ordinal. TEXT columns are
        // checked with isNull so NULL becomes null, and integer columns are read directly because
        // they are NOT NULL.
        entity.setBookId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuthor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setCopyrightCpId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOperationCpId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReadParam(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastChapter(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastChapterId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUpdated(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLastRead(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Flags are read as shorts and compared with zero, so a stored 1, or any other nonzero
        // value, gives true and only 0 gives false.
        entity.setUpdate(cursor.getShort(offset + 12) != 0);
        entity.setLocal(cursor.getShort(offset + 13) != 0);
        entity.setNeedSync(cursor.getShort(offset + 14) != 0);
        entity.setRecommended(cursor.getShort(offset + 15) != 0);
        entity.setInShelf(cursor.getShort(offset + 16) != 0);
        entity.setSynced(cursor.getShort(offset + 17) != 0);
        entity.setOffShelf(cursor.getShort(offset + 18) != 0);
        entity.setOperated(cursor.getShort(offset + 19) != 0);
        entity.setOnline(cursor.getShort(offset + 20) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(CollBookBean entity, long rowId) {
        // Ignores the rowid and returns the id the entity already has, because the database does
        // not generate this key.
        return entity.getId();
    }

    @Override
    public String getKey(CollBookBean entity) {
        // Returns null for a null entity instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CollBookBean entity) {
        // Expects a non-null entity and reports whether an id has been assigned.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
