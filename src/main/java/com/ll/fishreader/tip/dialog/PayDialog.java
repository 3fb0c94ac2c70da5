/*
 * Shows the reward amounts the server offers as equal-width items in a row, and starts a payment
 * when one is tapped. onCreate loads the amount list and adds one item per amount. Each item's
 * click calls pay, which builds the charge parameters from the book id, the amount and the page.
 * Every request goes into one CompositeDisposable, which is cleared in onStop, so answers that
 * arrive after the dialog stops no longer reach it.
 */
package com.ll.fishreader.tip.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.pay.PayManager;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.ResponseMapper;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.paofureader.R;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Tipping a book: the amounts the server offers; a tap pays it through the payment service, whose
 * PayResultEvent tells the tips template the outcome.
 */
public class PayDialog extends Dialog {
    private final String bookId;
    private final String page;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private LinearLayout amounts;

    public PayDialog(Context context, String bookId, String page) {
        super(context);
        this.bookId = bookId;
        this.page = page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip_pay);
        amounts = findViewById(R.id.tip_pay_amounts);
        disposables.add(BookRepository.getInstance().getRewardAmountList()
                .compose(ResponseMapper::transform)
                .subscribe(bean -> {
                    // A missing amounts list leaves the row empty instead of failing.
                    if (bean.getAmounts() != null) {
                        for (Integer amount : bean.getAmounts()) {
                            addAmount(amount);
                        }
                    }
                }, LogUtils::error));
    }

    private void addAmount(int amount) {
        TextView item = new TextView(getContext());
        item.setText(getContext().getString(R.string.tip_pay_amount, amount));
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, DensityUtils.dp(12), 0, DensityUtils.dp(12));
        item.setOnClickListener(v -> pay(amount));
        // Width 0 with weight 1 splits the row evenly, so with three amounts each item takes a
        // third of the width.
        amounts.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private void pay(int amount) {
        // The parameters are key=value pairs joined by &. With book 42, amount 5 and page reader,
        // the string reads type=reward&book_id=42&amount=5&page=reader.
        disposables.add(PayManager.charge("type=reward&book_id=" + bookId + "&amount=" + amount + "&page=" + page)
                .subscribe(paid -> {
                    // Only a false result gets a toast here. This dialog does nothing on success.
                    if (!paid) {
                        ToastUtils.show(getContext().getString(R.string.tip_pay_unpaid));
                    }
                }, LogUtils::error));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear, unlike dispose, keeps the container usable, so taps on a dialog that is shown
        // again can still add subscriptions.
        disposables.clear();
    }
}
