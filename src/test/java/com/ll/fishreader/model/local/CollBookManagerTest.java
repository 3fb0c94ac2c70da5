/*
 * Checks CollBookManager's local store of shelf books, reading records, chapter lists and chapter
 * text under Robolectric. The constructor gives AppUtils its context before fetching the
 * singleton. clearAll runs before each test, so the tests never see each other's rows.
 */
package com.ll.fishreader.model.local;

import com.ll.fishreader.model.bean.BookChapterBean;
import com.ll.fishreader.model.bean.BookRecord;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CollBookManagerTest {
    private final CollBookManager manager;

    public CollBookManagerTest() {
        AppUtils.setContext(RuntimeEnvironment.getApplication());
        manager = CollBookManager.getInstance();
    }

    @Before
    public void clear() {
        manager.clearAll();
    }

    /**
     * The lastRead values are timestamp strings, and the shelf is sorted by them.
     */
    private static CollBookBean book(String id, String lastRead, boolean inShelf, boolean synced, boolean local) {
        CollBookBean book = new CollBookBean();
        book.setBookId(id);
        book.setLastRead(lastRead);
        book.setInShelf(inShelf);
        book.setSynced(synced);
        book.setLocal(local);
        return book;
    }

    private static List<String> ids(List<CollBookBean> books) {
        List<String> ids = new ArrayList<>();
        for (CollBookBean book : books) {
            ids.add(book.getId());
        }
        return ids;
    }

    @Test
    public void keepsShelfBooksAndWhereEachWasLeft() {
        manager.saveCollBooks(Arrays.asList(
                book("old", "2024-01-01T08:00:00", true, false, false),
                book("new", "2024-03-01T08:00:00", true, false, false),
                book("account", "2024-02-01T08:00:00", true, true, false),
                book("readOnly", "2024-04-01T08:00:00", false, false, false),
                book("imported", "2024-01-02T08:00:00", true, false, true)));

        // Without the flag, only books that are in the shelf, not synced and not local are listed,
        // newest lastRead first. readOnly is left out because it is not in the shelf.
        assertEquals(Arrays.asList("new", "old"), ids(manager.getShelfCollBooks(false)));
        // With the flag, the synced "account" book (February) is included between "new" and "old".
        // The local "imported" book comes only from getLocalCollBooks and is appended after them.
        List<CollBookBean> shelf = manager.getShelfCollBooks(true);
        shelf.addAll(manager.getLocalCollBooks());
        assertEquals(Arrays.asList("new", "account", "old", "imported"), ids(shelf));

        // "new" is saved both first and last, and getLastReadRecord is expected to give the most
        // recent save.
        for (String id : new String[]{"new", "old", "new"}) {
            BookRecord record = new BookRecord();
            record.setBookId(id);
            record.setChapter(3);
            record.setStartPos(120);
            manager.saveBookRecord(record);
        }
        assertEquals("new", manager.getLastReadRecord().getBookId());
        // The startPos of 120 set on the record is read back through getStartLine.
        assertEquals(120, manager.getBookRecord("old").getStartLine());

        // clearAll also clears the last-read record and the collected books.
        manager.clearAll();
        assertNull(manager.getLastRead());
        assertNull(manager.getCollBook("new"));
    }

    @Test
    public void replacesChapterListsAndStoresChapterTextWhereTheReaderLooks() throws Exception {
        // Both lists are for book "b1". Saving the second one replaces the first, so only chapters
        // 7 and 8 remain, in that order.
        manager.saveChapterList(Arrays.asList(chapter("b1", "1"), chapter("b1", "2"), chapter("b1", "3")));
        manager.saveChapters(Arrays.asList(chapter("b1", "7"), chapter("b1", "8")));

        List<BookChapterBean> chapters = manager.getChapters("b1").blockingGet();
        assertEquals(2, chapters.size());
        assertEquals("7", chapters.get(0).getChapterId());
        assertEquals("8", chapters.get(1).getChapterId());

        // saveChapter writes the text to the file that FileUtil.getChapterFile names, and the test
        // reads it back as UTF-8.
        manager.saveChapter("b1", "src", "7", "第七章正文");
        File file = FileUtil.getChapterFile("b1", "src", "7", false);
        assertEquals("第七章正文", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    private static BookChapterBean chapter(String bookId, String chapterId) {
        BookChapterBean chapter = new BookChapterBean();
        chapter.setBookId(bookId);
        chapter.setChapterId(chapterId);
        chapter.setTitle("第" + chapterId + "章");
        return chapter;
    }
}
