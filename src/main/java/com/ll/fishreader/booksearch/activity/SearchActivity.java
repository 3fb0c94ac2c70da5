/*
 * Runs the search screen. processLogic loads the hot words once and adds a tappable TextView for
 * each word; a tap fills the input and searches that word. search trims the keyword, ignores it
 * when empty, reports it to the repository without waiting, and loads the matching books into the
 * row adapter on the main thread. A toast follows an error or an empty result. The keyboard's
 * search key, the go button and the hot words all lead into that one search method.
 */
package com.ll.fishreader.booksearch.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.booksearch.bean.HotWordBean;
import com.ll.fishreader.model.bean.FishReaderRankSearchBean;
import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.modulation.utils.TemplateRouter;
import com.ll.fishreader.ui.base.BaseRxActivity;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.fishreader.widget.common.book.BookRowAdapter;
import com.ll.paofureader.R;

import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Book search: the recommended hot words, and the books whose title or author matches a keyword.
 * A tap on a hot word searches it; a tap on a book opens its detail.
 */
public class SearchActivity extends BaseRxActivity {
    private EditText inputEt;
    private LinearLayout hotWordsLl;
    /**
     * Each row shows the cover, the title and the author as its single tag.
     */
    private final BookRowAdapter<FishReaderRankSearchBean> adapter = new BookRowAdapter<>((row, book) -> {
        row.setCoverUrl(book.getCover());
        row.setTitle(book.getTitle());
        row.setTags(Collections.singletonList(book.getAuthor()));
    });

    public static void start(Context context) {
        UrlRouter.startActivity(context, new Intent(context, SearchActivity.class));
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initWidget() {
        inputEt = findViewById(R.id.search_input);
        hotWordsLl = findViewById(R.id.search_hot_words);
        RecyclerView resultRv = findViewById(R.id.search_result_rv);
        resultRv.setLayoutManager(new LinearLayoutManager(this));
        resultRv.setAdapter(adapter);
    }

    @Override
    protected void initClick() {
        findViewById(R.id.store_back).setOnClickListener(v -> finish());
        findViewById(R.id.search_go).setOnClickListener(v -> search(inputEt.getText().toString()));
        // Only the keyboard's search action is consumed; returning false leaves every other action
        // to the default handling.
        inputEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(inputEt.getText().toString());
                return true;
            }
            return false;
        });
        // Opens the detail page by the book id of the tapped row.
        adapter.setOnItemClickListener((view, pos) -> TemplateRouter.openBookDetail(this, adapter.getItem(pos).getBookId()));
    }

    @Override
    protected void processLogic() {
        // Loaded on the io scheduler and shown on the main thread, because showHotWords adds
        // views; a failure is only logged and the hot word area stays empty.
        addDisposable(BookRepository.getInstance().getHotWords()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showHotWords, LogUtils::error));
    }

    private void showHotWords(HotWordBean hotWords) {
        // A response without a list leaves the hot word area empty.
        if (hotWords.getHotWords() == null) {
            return;
        }
        // 8 dp converted to pixels, e.g. a density of 2.0 gives 16 px and 1.5 gives 12 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (String word : hotWords.getHotWords()) {
            TextView wordTv = new TextView(this);
            wordTv.setText(word);
            wordTv.setPadding(padding, padding, padding, padding);
            wordTv.setOnClickListener(v -> {
                inputEt.setText(word);
                search(word);
            });
            hotWordsLl.addView(wordTv);
        }
    }

    private void search(String keyword) {
        // Trimmed first, so "  " counts as empty and is not searched, and " abc " searches "abc".
        keyword = keyword.trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Only reports the keyword: it is not added to the disposables and has no observeOn
        // because nothing is shown, and errors are only logged.
        BookRepository.getInstance().submitSearchKeyword(keyword)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, LogUtils::error);
        // On failure the earlier results stay in the list and a load-error toast is shown.
        addDisposable(BookRepository.getInstance().getSearchRank(keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showResults, e -> {
                    LogUtils.error(e);
                    ToastUtils.show(getString(R.string.store_load_error));
                }));
    }

    private void showResults(List<FishReaderRankSearchBean> books) {
        // The list goes to the adapter even when it is null or empty, and then the none-found
        // toast follows.
        adapter.refreshItems(books);
        if (books == null || books.isEmpty()) {
            ToastUtils.show(getString(R.string.store_search_none));
        }
    }
}
