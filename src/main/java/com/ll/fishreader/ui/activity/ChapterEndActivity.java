/*
 * Builds the end-of-book screen. start packs the book id and a finished flag into an Intent and
 * opens it through UrlRouter. initWidget reads the flag to choose the status text. processLogic
 * asks ChapterEndPresenter, which bindPresenter creates and the base class exposes as mPresenter,
 * for related books. These come back through finishRelatedBooks as tappable rows.
 */
package com.ll.fishreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.presenter.ChapterEndPresenter;
import com.ll.fishreader.presenter.contract.ChapterEndContract;
import com.ll.fishreader.ui.base.BaseMVPActivity;
import com.ll.paofureader.R;

import java.util.List;

/**
 * Shown after the last page of a book: whether the book is finished or goes on, and books related
 * to it, each opening its detail page.
 */
public class ChapterEndActivity extends BaseMVPActivity<ChapterEndContract.Presenter> implements ChapterEndContract.View {
    private static final String EXTRA_BOOK_ID = "extra_book_id";
    private static final String EXTRA_FINISHED = "extra_finished";

    public static void start(Context context, String bookId, boolean finished) {
        Intent intent = new Intent(context, ChapterEndActivity.class)
                .putExtra(EXTRA_BOOK_ID, bookId)
                .putExtra(EXTRA_FINISHED, finished);
        UrlRouter.startActivity(context, intent);
    }

    @Override
    protected ChapterEndContract.Presenter bindPresenter() {
        return new ChapterEndPresenter();
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_chapter_end;
    }

    @Override
    protected void initWidget() {
        findViewById(R.id.chapter_end_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.chapter_end_status)).setText(getIntent().getBooleanExtra(EXTRA_FINISHED, false)
                ? R.string.chapter_end_finished : R.string.chapter_end_continued);
    }

    @Override
    protected void processLogic() {
        mPresenter.loadChapterEnd(getIntent().getStringExtra(EXTRA_BOOK_ID));
    }

    @Override
    public void finishRelatedBooks(List<BookDetailBean> books) {
        LinearLayout list = findViewById(R.id.chapter_end_books);
        // The rows are cleared first, so a second delivery from the presenter replaces the list
        // instead of adding to it.
        list.removeAllViews();
        for (BookDetailBean book : books) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_chapter_end_book, list, false);
            row.setText(getString(R.string.chapter_end_book, book.getTitle(), book.getAuthor()));
            // The lambda captures this iteration's book, so each row opens the detail page of its
            // own book.
            row.setOnClickListener(v -> BookDetailActivity.start(this, book.getId()));
            list.addView(row);
        }
    }

    @Override
    public void showError() {
    }

    @Override
    public void complete() {
    }
}
