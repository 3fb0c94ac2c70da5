/*
 * Times reading with a start/pause stopwatch and keeps the newest place per book in memory until
 * save. When the page on screen belongs to another book, the time read so far is booked to the
 * previous book first. save snapshots both collections, empties them and uploads the snapshot on
 * the io scheduler; on failure keep puts the snapshot back. Every public method, and keep, locks
 * the singleton, so the upload's error callback cannot interleave with updates.
 */
package com.ll.fishreader.model.local;

import android.os.SystemClock;

import com.ll.fishreader.model.bean.ReadRecordBean;
import com.ll.fishreader.model.bean.ReadTimeBean;
import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.utils.DateFormatter;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.widget.page.TxtChapter;
import com.ll.fishreader.widget.page.TxtPage;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps what the reader reads: the time spent reading (between start and pause) and each book's
 * place, and uploads both on save. What fails to upload is kept for the next save.
 */
public class ReadRecordManager {
    private static final ReadRecordManager INSTANCE = new ReadRecordManager();

    private final Map<String, ReadRecordBean> records = new HashMap<>();
    private final List<ReadTimeBean> readTimes = new ArrayList<>();
    private String bookId;
    /**
     * -1 means stopped; otherwise the elapsedRealtime of the last start, which wall-clock changes
     * do not move.
     */
    private long startedAt = -1;
    private long readMillis;

    public static ReadRecordManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        // A second start while running keeps the first start time, so no time is lost or counted
        // twice.
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void pause() {
        if (startedAt >= 0) {
            readMillis += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }

    /** The page on screen: its book gets this place, and the read time now counts for its book. */
    public synchronized void updateReadRecord(TxtChapter chapter, int chapterIndex, TxtPage page) {
        if (chapter == null || chapter.getBookId() == null) {
            return;
        }
        // Time read before the first book is known has no bookId, so takeReadTime drops it.
        if (!chapter.getBookId().equals(bookId)) {
            takeReadTime();
            bookId = chapter.getBookId();
        }
        ReadRecordBean record = new ReadRecordBean();
        record.chapter = chapterIndex;
        record.chapterId = chapter.getChapterId();
        record.chapterTitle = chapter.getTitle();
        if (page != null) {
            record.pagePos = page.getIndex();
            record.startLine = page.getStartLine();
        }
        record.time = System.currentTimeMillis();
        // One record per book: later pages of the same book overwrite the earlier place.
        records.put(bookId, record);
    }

    /** Moves the time read so far into a read-time entry of the current book. */
    private void takeReadTime() {
        boolean running = startedAt >= 0;
        pause();
        if (bookId != null && readMillis >= 1000) {
            ReadTimeBean time = new ReadTimeBean();
            time.bookId = bookId;
            time.date = DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd");
            time.seconds = readMillis / 1000;
            readTimes.add(time);
        }
        readMillis = 0;
        if (running) {
            start();
        }
    }

    public synchronized void save() {
        takeReadTime();
        if (records.isEmpty() && readTimes.isEmpty()) {
            return;
        }
        // Copies are sent, so pages read while the upload runs go into the emptied live
        // collections, not into the batch in flight.
        final Map<String, ReadRecordBean> sentRecords = new HashMap<>(records);
        final List<ReadTimeBean> sentTimes = new ArrayList<>(readTimes);
        records.clear();
        readTimes.clear();
        BookRepository.getInstance().uploadReadRecords(sentTimes, sentRecords)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, error -> keep(sentTimes, sentRecords, error));
    }

    private synchronized void keep(List<ReadTimeBean> times, Map<String, ReadRecordBean> sent, Throwable error) {
        LogUtils.error("read records not uploaded: " + error);
        // Failed times go back in front, keeping older entries ahead of newer ones.
        readTimes.addAll(0, times);
        for (Map.Entry<String, ReadRecordBean> entry : sent.entrySet()) {
            // A record made after the send is newer than the failed one, so it wins.
            if (!records.containsKey(entry.getKey())) {
                records.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
