/*
 * Opens a book's reward ranking for a book id passed as an Intent extra and fetches the ranking
 * from BookRepository when the base activity calls processLogic. It then fills a vertical list
 * with one inflated row per reader, and shows an empty-state view when the list has no entries.
 */
package com.ll.fishreader.tip.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.tip.bean.RewardRankBean;
import com.ll.fishreader.ui.base.BaseRxActivity;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.ResponseMapper;
import com.ll.paofureader.R;

import java.util.List;

/**
 * A book's reward ranking: who tipped it and how much.
 */
public class TipRankActivity extends BaseRxActivity {
    private static final String EXTRA_BOOK_ID = "extra_book_id";

    public static void start(Activity activity, String bookId) {
        activity.startActivity(new Intent(activity, TipRankActivity.class).putExtra(EXTRA_BOOK_ID, bookId));
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_tip_rank;
    }

    @Override
    protected void initWidget() {
        findViewById(R.id.tip_rank_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void processLogic() {
        // The subscription is registered through addDisposable. A failed request is only logged,
        // so the list stays as the layout defines it.
        addDisposable(BookRepository.getInstance().getRewardTopList(getIntent().getStringExtra(EXTRA_BOOK_ID))
                .compose(ResponseMapper::transform)
                .subscribe(this::showRanks, LogUtils::error));
    }

    private void showRanks(List<RewardRankBean> ranks) {
        LinearLayout list = findViewById(R.id.tip_rank_list);
        findViewById(R.id.tip_rank_empty).setVisibility(ranks.isEmpty() ? View.VISIBLE : View.GONE);
        for (int i = 0; i < ranks.size(); i++) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_tip_rank, list, false);
            // Ranks are 1-based: the third entry, i = 2, shows position 3, then its nick name and
            // amount in the tip_rank_row format.
            row.setText(getString(R.string.tip_rank_row, i + 1, ranks.get(i).getNickName(), ranks.get(i).getAmount()));
            list.addView(row);
        }
    }
}
