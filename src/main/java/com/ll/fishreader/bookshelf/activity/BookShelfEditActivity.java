/*
 * Shows the shelf books followed by the local books in a three-column grid, and lets the user
 * toggle a selection that is shared with the adapter. processLogic builds the list once; each tap,
 * select-all or delete changes the selection and then calls onSelectionChanged, which redraws the
 * count and the grid. Delete marks each selected book as off the shelf and not synced, saves it,
 * removes its item from the adapter and posts an ItemEvent. When the user is signed in, books that
 * had been synced are then removed from the server in one call.
 */
package com.ll.fishreader.bookshelf.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.bookshelf.model.bean.BookShelfItem;
import com.ll.fishreader.bookshelf.model.repository.BookShelfRepository;
import com.ll.fishreader.event.ItemEvent;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.ui.adapter.BookShelfAdapter;
import com.ll.fishreader.ui.base.BaseRxActivity;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.widget.decoration.GridSpacingItemDecoration;
import com.ll.paofureader.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.schedulers.Schedulers;

/**
 * Edits the shelf: books are selected and deleted from it. Each deleted book leaves the stored
 * shelf (and a signed-in user's shelf on the server) and is posted as an ItemEvent, so the shelf
 * page drops it.
 */
public class BookShelfEditActivity extends BaseRxActivity {
    /**
     * The same set instance is handed to the adapter, which reads it to mark items; it is only
     * changed here, and each change is followed by onSelectionChanged.
     */
    private final Set<BookShelfItem> selection = new HashSet<>();
    private BookShelfAdapter adapter;
    private TextView deleteTv;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BookShelfEditActivity.class));
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_book_shelf_edit;
    }

    @Override
    protected void initWidget() {
        deleteTv = findViewById(R.id.book_shelf_edit_delete);
        RecyclerView recyclerView = findViewById(R.id.book_shelf_edit_rv);
        adapter = new BookShelfAdapter(selection);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(14f, 15f, 14f, 4f, true));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initClick() {
        adapter.setOnItemClickListener((view, position) -> {
            BookShelfItem item = adapter.getItem(position);
            // remove returns false when the item was not selected, so this one call toggles it: a
            // selected item leaves the set and any other item joins it.
            if (!selection.remove(item)) {
                selection.add(item);
            }
            onSelectionChanged();
        });
        findViewById(R.id.book_shelf_edit_select_all).setOnClickListener(v -> {
            // Clears when every item is selected and otherwise selects them all, e.g. 3 of 5
            // selected becomes all 5.
            if (selection.size() == adapter.getItemSize()) {
                selection.clear();
            } else {
                selection.addAll(adapter.getItems());
            }
            onSelectionChanged();
        });
        deleteTv.setOnClickListener(v -> deleteSelection());
    }

    @Override
    protected void processLogic() {
        // Shelf books, queried with the current sign-in state, with the local books appended to
        // the same returned list.
        List<CollBookBean> books = CollBookManager.getInstance().getShelfCollBooks(LoginManager.getInstance().isLoggedIn());
        books.addAll(CollBookManager.getInstance().getLocalCollBooks());
        List<BookShelfItem> items = new ArrayList<>();
        for (CollBookBean book : books) {
            BookShelfItem item = new BookShelfItem();
            item.collBook = book;
            items.add(item);
        }
        adapter.refreshItems(items);
        // Sets the delete label to a count of zero on the first show.
        onSelectionChanged();
    }

    private void onSelectionChanged() {
        deleteTv.setText(getString(R.string.book_shelf_edit_delete, selection.size()));
        adapter.notifyDataSetChanged();
    }

    private void deleteSelection() {
        List<String> syncedIds = new ArrayList<>();
        for (BookShelfItem item : selection) {
            CollBookBean book = item.collBook;
            // Read before setSynced(false) below clears it; only books that reached the server
            // need removing there.
            if (book.isSynced()) {
                syncedIds.add(book.getId());
            }
            book.setInShelf(false);
            // Reset so that, if the book is put back on the shelf, it is uploaded to the server
            // again.
            book.setSynced(false);
            CollBookManager.getInstance().saveCollBook(book);
            // Removed from the adapter's own list; the grid is redrawn by the onSelectionChanged
            // call at the end.
            adapter.getItems().remove(item);
            EventBus.getInstance().post(new ItemEvent(item));
        }
        // One request for all the ids joined with commas, e.g. "a,b". It is skipped when signed
        // out or when no book had been synced, and errors are only logged.
        if (!syncedIds.isEmpty() && LoginManager.getInstance().isLoggedIn()) {
            BookShelfRepository.getInstance().removeBooks(TextUtils.join(",", syncedIds))
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> {
                    }, LogUtils::error);
        }
        // Cleared only after the loop, because the loop iterates the selection itself and changing
        // it during that loop would throw.
        selection.clear();
        onSelectionChanged();
    }
}
