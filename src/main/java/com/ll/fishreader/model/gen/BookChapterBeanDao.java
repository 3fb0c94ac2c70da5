/*
 * Maps BookChapterBean to the BOOK_CHAPTER_BEAN table for greenDAO. createTable and dropTable
 * manage the schema, bindValues writes an entity into an insert or update statement, and
 * readEntity rebuilds an entity from a cursor row. All three use the same column order (ID,
 * BOOK_ID, CHAPTER_ID, TITLE, LINK, BOOK_SOURCE), which is also the ordinal order in Properties,
 * and any change must keep them in step. The key is the Long ID, and after an insert
 * updateKeyAfterInsert stores the new row id back on the entity.
 */
package com.ll.fishreader.model.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ll.fishreader.model.bean.BookChapterBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_CHAPTER_BEAN", written in the form greenDAO 3.2.2 generates.
 */
public class BookChapterBeanDao extends AbstractDao<BookChapterBean, Long> {

    public static final String TABLENAME = "BOOK_CHAPTER_BEAN";

    /**
     * Properties of entity BookChapterBean; DaoConfig reads them by reflection.
     */
    public static class Properties {
        /**
         * Each ordinal fixes a column's place: TITLE is ordinal 3, so it is read at offset + 3 and
         * bound at parameter 4. The true flag makes ID the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property ChapterId = new Property(2, String.class, "chapterId", false, "CHAPTER_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Link = new Property(4, String.class, "link", false, "LINK");
        public final static Property BookSource = new Property(5, String.class, "bookSource", false, "BOOK_SOURCE");
    }

    public BookChapterBeanDao(DaoConfig config) {
        super(config);
    }

    public BookChapterBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite never reuse an id, even after the highest row is deleted; the
        // other columns are TEXT and may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_CHAPTER_BEAN\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"BOOK_ID\" TEXT," +
                "\"CHAPTER_ID\" TEXT," +
                "\"TITLE\" TEXT," +
                "\"LINK\" TEXT," +
                "\"BOOK_SOURCE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, SQLite raises an error when the table is absent.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_CHAPTER_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookChapterBean entity) {
        // The statement is reused, and a null field skips its bind, so without this clear that
        // parameter would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which on an insert lets SQLite assign the next id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(3, chapterId);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(5, link);
        }
        String bookSource = entity.getBookSource();
        if (bookSource != null) {
            stmt.bindString(6, bookSource);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookChapterBean entity) {
        // Wraps the raw Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the ID column at offset; a NULL there gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BookChapterBean readEntity(Cursor cursor, int offset) {
        BookChapterBean entity = new BookChapterBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookChapterBean entity, int offset) {
        // offset is where this entity's columns begin in the row, so the read still lines up when
        // a query puts other columns first. Each NULL column becomes a null field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChapterId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLink(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBookSource(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(BookChapterBean entity, long rowId) {
        // Copies the id SQLite assigned onto the entity so a later update or delete can find its
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BookChapterBean entity) {
        // Accepts a null entity; a new entity not yet inserted gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(BookChapterBean entity) {
        // Unlike getKey, this reads from entity directly, so entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
