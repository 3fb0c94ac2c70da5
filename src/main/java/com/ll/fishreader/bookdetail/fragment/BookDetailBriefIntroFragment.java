/*
 * Fills the book detail body from values pushed in through its setters. Each setter stores its
 * value and calls refresh, which rebuilds the whole view from every stored field. Before a view
 * exists, refresh returns at once and onViewCreated runs it again, so the setters can be called in
 * any order and before the view is created. Tags and related books are recreated as new TextViews
 * on every refresh.
 */
package com.ll.fishreader.bookdetail.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.bookdetail.data.ChapterContent;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.paofureader.R;

import java.util.List;

/**
 * The body of the detail page: intro, tags, the latest chapter, a preview of the first chapter and
 * the related books, each of which opens its own detail page. Values that arrive before the view
 * exists are shown once it does.
 */
public class BookDetailBriefIntroFragment extends Fragment {
    /**
     * Each stored field stays null until its setter runs; refresh shows a null text as empty and
     * skips null lists.
     */
    private String intro;
    private List<String> tags;
    private BookDetailBean bookDetail;
    private ChapterContent chapterContent;
    /**
     * Id of the book on this page, used only to keep that book out of the related list.
     */
    private String bookId;
    private List<BookDetailBean> relatedBooks;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_book_detail_brief_intro, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows any values that were set before the view existed.
        refresh();
    }

    public void setIntro(String intro) {
        this.intro = intro;
        refresh();
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
        refresh();
    }

    public void setBookDetail(BookDetailBean bookDetail) {
        this.bookDetail = bookDetail;
        refresh();
    }

    public void setChapterContent(ChapterContent chapterContent) {
        this.chapterContent = chapterContent;
        refresh();
    }

    public void setRelatedBooks(String bookId, List<BookDetailBean> relatedBooks) {
        this.bookId = bookId;
        this.relatedBooks = relatedBooks;
        refresh();
    }

    private void refresh() {
        View root = getView();
        // There is no view before onCreateView and after the view is destroyed; the values stay
        // stored for the next refresh.
        if (root == null) {
            return;
        }
        ((TextView) root.findViewById(R.id.brief_intro_tv)).setText(intro);
        LinearLayout tagsLl = root.findViewById(R.id.brief_tags_ll);
        // Cleared first, so repeated refreshes do not pile up duplicate tags.
        tagsLl.removeAllViews();
        if (tags != null) {
            for (String tag : tags) {
                TextView tagTv = newText(tag);
                tagTv.setBackgroundResource(R.color.book_detail_tag_bg);
                // Padding and margin are raw pixels, so tags look tighter on denser screens.
                tagTv.setPadding(16, 6, 16, 6);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 16;
                tagsLl.addView(tagTv, params);
            }
        }
        TextView lastChapterTv = root.findViewById(R.id.brief_last_chapter_tv);
        // Hidden when no detail has been set or its last chapter is null or empty, e.g. a last
        // chapter of "" gives GONE.
        boolean hasLast = bookDetail != null && !TextUtils.isEmpty(bookDetail.getLastChapter());
        lastChapterTv.setVisibility(hasLast ? View.VISIBLE : View.GONE);
        if (hasLast) {
            lastChapterTv.setText(getString(R.string.book_detail_last_chapter, bookDetail.getLastChapter()));
        }
        ((TextView) root.findViewById(R.id.brief_chapter_title_tv))
                .setText(chapterContent == null ? null : chapterContent.getTitle());
        ((TextView) root.findViewById(R.id.brief_chapter_body_tv))
                .setText(chapterContent == null ? null : chapterContent.getBody());
        LinearLayout relatedLl = root.findViewById(R.id.brief_related_ll);
        relatedLl.removeAllViews();
        if (relatedBooks != null) {
            for (BookDetailBean related : relatedBooks) {
                // Skips null entries and the page's own book; TextUtils.equals treats two nulls as
                // equal, so with a null bookId a related book whose id is null is skipped too.
                if (related == null || TextUtils.equals(related.getId(), bookId)) {
                    continue;
                }
                TextView bookTv = newText(related.getTitle() + " · " + related.getAuthor());
                bookTv.setPadding(0, 16, 0, 16);
                // The lambda captures this row's book, so each row opens its own detail page.
                bookTv.setOnClickListener(v -> BookDetailActivity.start(v.getContext(), related.getId()));
                relatedLl.addView(bookTv);
            }
        }
        // The heading shows only if at least one book survived filtering, e.g. a list holding only
        // this page's book hides it.
        root.findViewById(R.id.brief_related_title_tv)
                .setVisibility(relatedLl.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs a context and resources, so it is only reached from refresh once a view exists.
     */
    private TextView newText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.book_detail_text));
        return textView;
    }
}
