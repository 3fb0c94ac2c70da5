/*
 * Binds a TemplateCardBase into the modulation_card layout. initView looks up the header, title,
 * brief, more link, item list and divider once, and bindData fills them for each card. Each bind
 * clears the item list and builds a fresh container for every item through ContainerFactory, so
 * item views are not carried over between binds. The visibility and action of the more link go
 * through hasMore and onMoreClick, which subclasses override; both read the card set by the latest
 * bindData.
 */
package com.ll.fishreader.modulation.view.base;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.modulation.activity.displaymore.DisplayMoreListActivity;
import com.ll.fishreader.modulation.protocol.base.BookTemplateItemBase;
import com.ll.fishreader.modulation.protocol.base.CardAttr;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.base.TemplateCardBase;
import com.ll.fishreader.modulation.view.ContainerFactory;
import com.ll.paofureader.R;

import java.util.ArrayList;

/**
 * A card: a header (title, brief, "more") and its items one below the other, each in the
 * container of its own id. A card without a title (a split-off page) shows no header.
 */
public abstract class ContainerCardBase extends ContainerBase {
    /**
     * Set by bindData. It is protected so that subclasses can read the bound card in their hasMore
     * and onMoreClick.
     */
    protected TemplateCardBase card;
    private View header;
    private TextView titleTv;
    private TextView briefTv;
    protected TextView moreTv;
    private LinearLayout itemsLl;
    private View divider;

    @Override
    protected View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.modulation_card, parent, false);
    }

    @Override
    public void initView() {
        header = findViewById(R.id.card_header);
        titleTv = findViewById(R.id.card_title);
        briefTv = findViewById(R.id.card_brief);
        moreTv = findViewById(R.id.card_more);
        itemsLl = findViewById(R.id.card_items);
        divider = findViewById(R.id.card_divider);
        // The listener reads the card at click time, so it follows whichever card was bound last.
        moreTv.setOnClickListener(v -> onMoreClick());
    }

    @Override
    public void bindData(TemplateBase template) {
        card = (TemplateCardBase) template;
        CardAttr attr = card.getCardAttr();
        // A null attr or an empty title hides the whole header, including the brief and the more
        // link.
        boolean hasHeader = attr != null && !TextUtils.isEmpty(attr.getTitle());
        header.setVisibility(hasHeader ? View.VISIBLE : View.GONE);
        if (hasHeader) {
            titleTv.setText(attr.getTitle());
            briefTv.setText(attr.getBrief());
            // Decided only when the header shows. Otherwise moreTv sits inside the gone header and
            // is not seen.
            moreTv.setVisibility(hasMore() ? View.VISIBLE : View.GONE);
        }
        divider.setVisibility(card.isShowBottomDivider() ? View.VISIBLE : View.GONE);
        // Views of the previously bound card are removed first; otherwise rebinding the view would
        // stack the items of both cards.
        itemsLl.removeAllViews();
        if (card.getItems() != null) {
            for (TemplateBase item : card.getItems()) {
                // Each item gets the container of its own container id and is bound at once.
                // context was set when this card's view was created.
                ContainerBase itemContainer = ContainerFactory.buildAndInflate(context, item.getContainerId());
                itemContainer.bindData(item);
                itemsLl.addView(itemContainer.getView());
            }
        }
    }

    /**
     * A card has more when the server has a list for it (mid) or it holds books.
     */
    protected boolean hasMore() {
        // Called from bindData only when the header shows, so getCardAttr() is non-null here.
        return !TextUtils.isEmpty(card.getCardAttr().getMid()) || !getBooks().isEmpty();
    }

    /**
     * "More" opens the server's list of the card, or else the card's own books.
     */
    protected void onMoreClick() {
        CardAttr attr = card.getCardAttr();
        if (!TextUtils.isEmpty(attr.getMid())) {
            DisplayMoreListActivity.startActivity(context, attr.getMid(), attr.getTitle());
        } else {
            // With no mid, the books gathered by getBooks are handed over in memory. For example,
            // a card of three book items and no mid opens a list of those three.
            DisplayMoreListActivity.startActivityWithLocalData(context, getBooks(), attr.getTitle());
        }
    }

    /**
     * Collects, in item order, the book of each BookTemplateItemBase item whose book is non-null.
     * Other items are skipped, and a card with no items gives an empty list.
     */
    private ArrayList<BookDetailBean> getBooks() {
        ArrayList<BookDetailBean> books = new ArrayList<>();
        if (card.getItems() != null) {
            for (TemplateBase item : card.getItems()) {
                if (item instanceof BookTemplateItemBase && ((BookTemplateItemBase) item).getBookDetailBean() != null) {
                    books.add(((BookTemplateItemBase) item).getBookDetailBean());
                }
            }
        }
        return books;
    }
}
