/*
 * A row that shows the last book read and the chapter it was left at; a tap resumes reading it.
 * refresh reads the last-read record from CollBookManager and asks loadRecentBook to update the
 * title and cover when the record's book differs from the one shown. It then writes the progress
 * line. The click listener reads the book field, so a tap opens whatever book the last lookup
 * found and does nothing before one is found.
 */
package com.ll.fishreader.widget.common.book;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.model.bean.BookRecord;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.paofureader.R;

/**
 * The book read last, where the reader left it; a tap goes on reading it.
 */
public class RecentBookView extends LinearLayout {
    private final ImageView cover;
    private final TextView title;
    private final TextView progress;
    private BookRecord record;
    private CollBookBean book;

    public RecentBookView(Context context) {
        this(context, null);
    }

    public RecentBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_recent_book, this);
        cover = findViewById(R.id.recent_book_cover);
        title = findViewById(R.id.recent_book_title);
        progress = findViewById(R.id.recent_book_progress);
        setOnClickListener(v -> {
            if (book != null) {
                ReadActivity.start(getContext(), book, true, book.getReadParam(), null);
            }
        });
    }

    /**
     * Shows where the last read book was left, and that book when another one was read last.
     */
    public void refresh() {
        record = CollBookManager.getInstance().getLastRead();
        loadRecentBook();
        // With no record, the progress line is blanked. The title and cover keep what they showed
        // before, because loadRecentBook leaves them alone when book is null.
        if (record == null) {
            progress.setText("");
            return;
        }
        // Falls back to a chapter number when the record has no chapter title. getChapter is
        // zero-based, so chapter 0 is shown as 1.
        String chapter = TextUtils.isEmpty(record.getChapterTitle())
                ? getContext().getString(R.string.book_shelf_recent_chapter, record.getChapter() + 1)
                : record.getChapterTitle();
        progress.setText(getContext().getString(R.string.book_shelf_recent_progress, chapter));
    }

    /**
     * Shows the book of the record that refresh() read, unless it is shown already.
     */
    public void loadRecentBook() {
        // Skips the lookup and the image reload when the same book is already shown. It depends on
        // record, so refresh must run first.
        if (record != null && book != null && book.getId().equals(record.getBookId())) {
            return;
        }
        // If the lookup gives null, the title and cover stay unchanged and taps do nothing.
        book = record == null ? null : CollBookManager.getInstance().getCollBook(record.getBookId());
        if (book != null) {
            title.setText(book.getTitle());
            Glide.with(getContext()).load(book.getCover()).into(cover);
        }
    }
}
