/*
 * Maps BookChapterCache objects to rows of BOOK_CHAPTER_CACHE through greenDAO's AbstractDao,
 * keyed by an auto-incremented Long id. createTable and dropTable handle the schema. bindValues
 * writes an entity's six fields into an insert or update statement, and the readEntity methods
 * fill an entity back from a cursor row. Property ordinals, the column order in createTable, bind
 * indexes (ordinal plus one) and cursor offsets (offset plus ordinal) must all line up, so a new
 * field has to go in the same position in each.
 */
package com.ll.fishreader.model.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ll.fishreader.model.bean.BookChapterCache;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_CHAPTER_CACHE", written in the form greenDAO 3.2.2 generates.
 */
public class BookChapterCacheBeanDao extends AbstractDao<BookChapterCache, Long> {

    public static final String TABLENAME = "BOOK_CHAPTER_CACHE";

    /**
     * Properties of entity BookChapterCache; DaoConfig reads them by reflection.
     */
    public static class Properties {
        /**
         * Only Id is the primary key, since its fourth argument is true; "ID" must match the
         * column created in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property BookSource = new Property(2, String.class, "bookSource", false, "BOOK_SOURCE");
        public final static Property StartIndex = new Property(3, int.class, "startIndex", false, "START_INDEX");
        public final static Property CurrentIndex = new Property(4, int.class, "currentIndex", false, "CURRENT_INDEX");
        public final static Property TotalCount = new Property(5, int.class, "totalCount", false, "TOTAL_COUNT");
    }

    public BookChapterCacheBeanDao(DaoConfig config) {
        super(config);
    }

    public BookChapterCacheBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert that leaves it NULL gets a new
        // rowid from SQLite. The three index columns are NOT NULL and are bound from int getters,
        // so they never receive null.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_CHAPTER_CACHE\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"BOOK_ID\" TEXT," +
                "\"BOOK_SOURCE\" TEXT," +
                "\"START_INDEX\" INTEGER NOT NULL," +
                "\"CURRENT_INDEX\" INTEGER NOT NULL," +
                "\"TOTAL_COUNT\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_CHAPTER_CACHE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookChapterCache entity) {
        // Clearing first makes every parameter NULL, so a null id, bookId or bookSource skipped
        // below is stored as NULL rather than keeping a value bound for an earlier entity on a
        // reused statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        String bookSource = entity.getBookSource();
        if (bookSource != null) {
            stmt.bindString(3, bookSource);
        }
        stmt.bindLong(4, entity.getStartIndex());
        stmt.bindLong(5, entity.getCurrentIndex());
        stmt.bindLong(6, entity.getTotalCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookChapterCache entity) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BookChapterCache readEntity(Cursor cursor, int offset) {
        BookChapterCache entity = new BookChapterCache();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookChapterCache entity, int offset) {
        // Reads start at offset so a cursor row can hold other columns before these; with offset
        // 2, ID comes from column 2 and TOTAL_COUNT from column 7.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBookSource(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartIndex(cursor.getInt(offset + 3));
        entity.setCurrentIndex(cursor.getInt(offset + 4));
        entity.setTotalCount(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(BookChapterCache entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so an entity inserted with a null id
        // afterwards carries its new key, for example 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BookChapterCache entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(BookChapterCache entity) {
        // A null id means the row has not been inserted yet and its key is still to be generated.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
