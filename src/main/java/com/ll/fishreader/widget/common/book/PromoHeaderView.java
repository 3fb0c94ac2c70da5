/*
 * A list header that shows one promoted book from a template and opens its detail page on tap.
 * bindTemplate may run before or after the header view exists. It stores the book, and if the view
 * was already created it rebinds it at once; otherwise createView and onBindView pick the book up
 * later. One view is created and returned on every createView call, and it is hidden whenever no
 * book is bound.
 */
package com.ll.fishreader.widget.common.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.modulation.protocol.base.BookTemplateItemBase;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.utils.TemplateRouter;
import com.ll.fishreader.widget.adapter.BaseListAdapter;
import com.ll.paofureader.R;

/**
 * The shelf's second header: the book the store's shelf card promotes; a tap opens its details.
 */
public class PromoHeaderView implements BaseListAdapter.HeaderCallback {
    private final Context context;
    private View view;
    private BookDetailBean book;

    public PromoHeaderView(Context context) {
        this.context = context;
    }

    /**
     * Shows the card's first book.
     */
    public void bindTemplate(TemplateBase template) {
        // Throws if the template has no items, and only the first item is ever shown.
        TemplateBase item = template.getItems().get(0);
        // A first item that is not a book item clears the book, so the next bind hides the header.
        book = item instanceof BookTemplateItemBase ? ((BookTemplateItemBase) item).getBookDetailBean() : null;
        if (view != null) {
            onBindView(view);
        }
    }

    @Override
    public View createView(ViewGroup parent) {
        // The view is made once and kept, so later calls return the same view with its click
        // listener.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_book_shelf_promo, parent, false);
            view.setOnClickListener(v -> {
                // The listener reads the field at tap time, so it follows whichever book
                // bindTemplate set last and ignores taps while none is set.
                if (book != null) {
                    TemplateRouter.openBookDetail(context, book.getId());
                }
            });
        }
        return view;
    }

    @Override
    public void onBindView(View view) {
        // With no book, the view is hidden and its children are left unfilled.
        if (book == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        Glide.with(context).load(book.getCover()).into((ImageView) view.findViewById(R.id.promo_book_cover));
        ((TextView) view.findViewById(R.id.promo_book_title)).setText(book.getTitle());
        ((TextView) view.findViewById(R.id.promo_book_intro)).setText(book.getIntro());
    }
}
