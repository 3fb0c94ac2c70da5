/*
 * Shows one TemplateItem710800 as a horizontal book row built in code. bindData fills the row
 * through showBook and sets a tap that opens the book's detail page. showBook is public and static
 * and needs only a row view and a book.
 */
package com.ll.fishreader.modulation.view.impl;

import android.view.View;
import android.view.ViewGroup;

import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateItem710800;
import com.ll.fishreader.modulation.utils.TemplateRouter;
import com.ll.fishreader.modulation.view.base.ContainerBase;
import com.ll.fishreader.widget.common.book.CommonBookItemHorizontal;

import java.util.ArrayList;
import java.util.List;

/**
 * A book of a card; a tap opens the book's detail.
 */
public class ContainerItem710800 extends ContainerBase {

    @Override
    protected View onCreateView(ViewGroup parent) {
        CommonBookItemHorizontal view = new CommonBookItemHorizontal(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void bindData(TemplateBase template) {
        BookDetailBean book = ((TemplateItem710800) template).getBookDetailBean();
        // A null book leaves the row as it was.
        if (book != null) {
            showBook((CommonBookItemHorizontal) getView(), book);
            // The lambda captures this bind's book, so a tap opens the book bound last.
            getView().setOnClickListener(v -> TemplateRouter.openBookDetail(context, book.getId()));
        }
    }

    /**
     * A book's cover, title, intro, author and tags in a book row.
     */
    public static void showBook(CommonBookItemHorizontal view, BookDetailBean book) {
        view.setCoverUrl(book.getCover());
        view.setTitle(book.getTitle());
        view.setShortIntro(book.getIntro());
        List<String> tags = new ArrayList<>();
        // The author always comes first, ahead of the book's own tags. For example, author A with
        // tags [x, y] shows [A, x, y]; with null tags it shows only [A].
        tags.add(book.getAuthor());
        if (book.getTags() != null) {
            tags.addAll(book.getTags());
        }
        view.setTags(tags);
    }
}
