/*
 * Maps BookRecord objects to rows of BOOK_RECORD through greenDAO, keyed by the String bookId
 * rather than by a generated number. createTable builds the thirteen-column table, and bindValues
 * writes an entity into a statement in column order. readEntity reads a cursor row back into a
 * BookRecord, and the key methods let the base class find and cache records by bookId. Property
 * ordinals, column order, bind indexes and cursor offsets must stay aligned.
 */
package com.ll.fishreader.model.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ll.fishreader.model.bean.BookRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_RECORD", written in the form greenDAO 3.2.2 generates.
 */
public class BookRecordDao extends AbstractDao<BookRecord, String> {

    public static final String TABLENAME = "BOOK_RECORD";

    /**
     * Properties of entity BookRecord; DaoConfig reads them by reflection.
     */
    public static class Properties {
        /**
         * BookId is the primary key; because it is a String, the caller supplies it and the
         * database never generates it.
         */
        public final static Property BookId = new Property(0, String.class, "bookId", true, "BOOK_ID");
        public final static Property BookName = new Property(1, String.class, "bookName", false, "BOOK_NAME");
        public final static Property Chapter = new Property(2, int.class, "chapter", false, "CHAPTER");
        public final static Property ChapterId = new Property(3, String.class, "chapterId", false, "CHAPTER_ID");
        public final static Property ChapterTitle = new Property(4, String.class, "chapterTitle", false, "CHAPTER_TITLE");
        public final static Property PagePos = new Property(5, int.class, "pagePos", false, "PAGE_POS");
        public final static Property StartLine = new Property(6, int.class, "startLine", false, "START_LINE");
        public final static Property Type = new Property(7, int.class, "type", false, "TYPE");
        public final static Property ReadCount = new Property(8, int.class, "readCount", false, "READ_COUNT");
        public final static Property Source = new Property(9, String.class, "source", false, "SOURCE");
        public final static Property CpId = new Property(10, String.class, "cpId", false, "CP_ID");
        public final static Property Finished = new Property(11, int.class, "finished", false, "FINISHED");
        public final static Property Modified = new Property(12, int.class, "modified", false, "MODIFIED");
    }

    public BookRecordDao(DaoConfig config) {
        super(config);
    }

    public BookRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // BOOK_ID is TEXT PRIMARY KEY NOT NULL, so inserting a record whose bookId is null fails
        // on the constraint. The int fields map to NOT NULL INTEGER columns and the String fields
        // to nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_RECORD\" (" +
                "\"BOOK_ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"BOOK_NAME\" TEXT," +
                "\"CHAPTER\" INTEGER NOT NULL," +
                "\"CHAPTER_ID\" TEXT," +
                "\"CHAPTER_TITLE\" TEXT," +
                "\"PAGE_POS\" INTEGER NOT NULL," +
                "\"START_LINE\" INTEGER NOT NULL," +
                "\"TYPE\" INTEGER NOT NULL," +
                "\"READ_COUNT\" INTEGER NOT NULL," +
                "\"SOURCE\" TEXT," +
                "\"CP_ID\" TEXT," +
                "\"FINISHED\" INTEGER NOT NULL," +
                "\"MODIFIED\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_RECORD\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookRecord entity) {
        // Resets all parameters to NULL so any null String skipped below is written as NULL, not
        // as a value left from an earlier bind on the same statement.
        stmt.clearBindings();
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(1, bookId);
        }
        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(2, bookName);
        }
        // int fields are bound unconditionally because they cannot be null; a chapter of 0 is
        // stored as 0.
        stmt.bindLong(3, entity.getChapter());
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(4, chapterId);
        }
        String chapterTitle = entity.getChapterTitle();
        if (chapterTitle != null) {
            stmt.bindString(5, chapterTitle);
        }
        stmt.bindLong(6, entity.getPagePos());
        stmt.bindLong(7, entity.getStartLine());
        stmt.bindLong(8, entity.getType());
        stmt.bindLong(9, entity.getReadCount());
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(10, source);
        }
        String cpId = entity.getCpId();
        if (cpId != null) {
            stmt.bindString(11, cpId);
        }
        stmt.bindLong(12, entity.getFinished());
        stmt.bindLong(13, entity.getModified());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookRecord entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's block, at offset itself; a NULL there
        // yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public BookRecord readEntity(Cursor cursor, int offset) {
        BookRecord entity = new BookRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookRecord entity, int offset) {
        // Each column is read at offset plus its property ordinal. Only TEXT columns get an isNull
        // check, since the integer columns are NOT NULL and getInt can read them directly.
        entity.setBookId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBookName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChapter(cursor.getInt(offset + 2));
        entity.setChapterId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChapterTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPagePos(cursor.getInt(offset + 5));
        entity.setStartLine(cursor.getInt(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
        entity.setReadCount(cursor.getInt(offset + 8));
        entity.setSource(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCpId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFinished(cursor.getInt(offset + 11));
        entity.setModified(cursor.getInt(offset + 12));
    }

    @Override
    protected final String updateKeyAfterInsert(BookRecord entity, long rowId) {
        // The rowid SQLite returns is ignored, because the key is the bookId the entity already
        // holds, which is returned unchanged.
        return entity.getBookId();
    }

    @Override
    public String getKey(BookRecord entity) {
        // Returns null for a null entity instead of throwing; hasKey below expects a non-null
        // entity.
        return entity != null ? entity.getBookId() : null;
    }

    @Override
    public boolean hasKey(BookRecord entity) {
        // A record without a bookId has no key, and given the NOT NULL primary key it cannot be
        // inserted.
        return entity.getBookId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
