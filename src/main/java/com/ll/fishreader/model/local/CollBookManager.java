package com.ll.fishreader.model.local;

import com.ll.fishreader.model.bean.BookChapterBean;
import com.ll.fishreader.model.bean.BookRecord;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.gen.BookChapterBeanDao;
import com.ll.fishreader.model.gen.BookRecordDao;
import com.ll.fishreader.model.gen.CollBookBeanDao;
import com.ll.fishreader.model.gen.DaoSession;
import com.ll.fishreader.utils.FileUtil;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.SharedPrefs;

import io.reactivex.Single;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The app's book database: the books kept (shelf, read or imported), where each was left, each
 * book's chapter list, and the chapter texts, which live in files (FileUtil.getChapterFile).
 * Shelf lists come most recently read first. Books pulled from the account's shelf (synced) are
 * listed only while logged in.
 */
public class CollBookManager {
    private static volatile CollBookManager instance;

    private final DaoSession session;
    private final CollBookBeanDao bookDao;
    private final BookRecordDao recordDao;
    private final BookChapterBeanDao chapterDao;

    private CollBookManager() {
        session = DaoManager.getInstance().getDaoSession();
        bookDao = session.getCollBookBeanDao();
        recordDao = session.getBookRecordDao();
        chapterDao = session.getBookChapterBeanDao();
    }

    public static CollBookManager getInstance() {
        if (instance == null) {
            synchronized (CollBookManager.class) {
                if (instance == null) {
                    instance = new CollBookManager();
                }
            }
        }
        return instance;
    }

    /**
     * The stored book, or null.
     */
    public CollBookBean getCollBook(String bookId) {
        return bookId == null ? null : bookDao.load(bookId);
    }

    public CollBookBean getBook(String bookId) {
        return getCollBook(bookId);
    }

    /**
     * The shelf's online books; the list may be added to.
     */
    public List<CollBookBean> getShelfCollBooks(boolean loggedIn) {
        QueryBuilder<CollBookBean> query = bookDao.queryBuilder()
                .where(CollBookBeanDao.Properties.InShelf.eq(true), CollBookBeanDao.Properties.IsLocal.eq(false));
        if (!loggedIn) {
            query.where(CollBookBeanDao.Properties.Synced.eq(false));
        }
        return query.orderDesc(CollBookBeanDao.Properties.LastRead).list();
    }

    public List<CollBookBean> getCollBooks(boolean loggedIn) {
        return getShelfCollBooks(loggedIn);
    }

    /**
     * The imported books.
     */
    public List<CollBookBean> getLocalCollBooks() {
        return bookDao.queryBuilder()
                .where(CollBookBeanDao.Properties.IsLocal.eq(true))
                .orderDesc(CollBookBeanDao.Properties.LastRead)
                .list();
    }

    public List<CollBookBean> getAllCollBooks() {
        return bookDao.loadAll();
    }

    public void saveCollBook(CollBookBean book) {
        bookDao.insertOrReplace(book);
        noteShelfBooks(Collections.singletonList(book));
    }

    public void saveCollBooks(List<CollBookBean> books) {
        bookDao.insertOrReplaceInTx(books);
        noteShelfBooks(books);
    }

    /**
     * Once a book is on the shelf, the home screen opens on the shelf tab.
     */
    private static void noteShelfBooks(List<CollBookBean> books) {
        for (CollBookBean book : books) {
            if (book.isInShelf()) {
                SharedPrefs.getInstance().putBoolean("add_book_to_shelf", true);
                return;
            }
        }
    }

    /**
     * Forgets every kept book and where each was left.
     */
    public void clearAll() {
        session.runInTx(() -> {
            bookDao.deleteAll();
            recordDao.deleteAll();
        });
    }

    public BookRecord getBookRecord(String bookId) {
        return bookId == null ? null : recordDao.load(bookId);
    }

    /**
     * Replaces the book's record. A replaced row gets a new rowid, so the highest rowid is the
     * record saved last.
     */
    public void saveBookRecord(BookRecord record) {
        recordDao.insertOrReplace(record);
    }

    /**
     * The record saved last, or null when no book was read.
     */
    public BookRecord getLastReadRecord() {
        List<BookRecord> records = recordDao.queryBuilder().orderRaw("rowid DESC").limit(1).list();
        return records.isEmpty() ? null : records.get(0);
    }

    public BookRecord getLastBookRecord() {
        return getLastReadRecord();
    }

    public BookRecord getLastRead() {
        return getLastReadRecord();
    }

    /**
     * The stored chapter list of the book, in list order; empty when none was saved.
     */
    public Single<List<BookChapterBean>> getChapters(String bookId) {
        return Single.fromCallable(() -> chapterDao.queryBuilder()
                .where(BookChapterBeanDao.Properties.BookId.eq(bookId))
                .orderAsc(BookChapterBeanDao.Properties.Id)
                .list());
    }

    /**
     * Stores the chapter lists of the books the chapters name, replacing the lists stored before.
     */
    public void saveChapterList(List<BookChapterBean> chapters) {
        Set<String> bookIds = new LinkedHashSet<>();
        for (BookChapterBean chapter : chapters) {
            bookIds.add(chapter.getBookId());
            chapter.setId(null);
        }
        session.runInTx(() -> {
            for (String bookId : bookIds) {
                chapterDao.queryBuilder().where(BookChapterBeanDao.Properties.BookId.eq(bookId))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
            chapterDao.insertInTx(chapters);
        });
    }

    public void saveChapters(List<BookChapterBean> chapters) {
        saveChapterList(chapters);
    }

    /**
     * Writes a chapter's text where the reader looks for it: the file of (bookId, source, chapterId).
     * The text is UTF-8, as the reader's
     * FileReader reads it on Android.
     */
    public void saveChapter(String bookId, String source, String chapterId, String content) {
        try (Writer writer = new OutputStreamWriter(
                new FileOutputStream(FileUtil.getChapterFile(bookId, source, chapterId, false)), "UTF-8")) {
            writer.write(content);
        } catch (IOException e) {
            LogUtils.error(e);
        }
    }

    public void saveChapterContent(String bookId, String source, String chapterId, String content) {
        saveChapter(bookId, source, chapterId, content);
    }
}
