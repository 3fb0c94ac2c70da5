/*
 * Shows a dialog that offers the VIP purchase for one book and charges it when the positive button
 * is tapped. Payment goes through PayManager.charge with a book order string, which also posts the
 * pay events. The result is then turned into a toast and a listener call.
 */
package com.ll.fishreader.pay.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.Nullable;

import com.ll.fishreader.pay.PayManager;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.paofureader.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Offers the VIP membership (whole-book cache, no ads) and pays for it.
 */
public class PayDialog extends AlertDialog {

    public interface OnPayResultListener {
        void onPayResult(boolean result);
    }

    public interface PayListener extends OnPayResultListener {
    }

    public PayDialog(Context context, String bookId, @Nullable CompositeDisposable disposables,
                     @Nullable OnPayResultListener listener) {
        super(context);
        setTitle(R.string.pay_dialog_title);
        setMessage(context.getString(R.string.pay_dialog_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.pay_dialog_pay),
                (dialog, which) -> pay(bookId, disposables, listener));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.pay_dialog_cancel), (dialog, which) -> dialog.dismiss());
    }

    /**
     * Reads the "unpaid" text before the charge starts, so the callback does not need the dialog's
     * context. The listener hears both outcomes. A charge error is only logged and the listener is
     * not called.
     */
    private void pay(String bookId, @Nullable CompositeDisposable disposables, @Nullable OnPayResultListener listener) {
        String unpaid = getContext().getString(R.string.pay_unpaid);
        Disposable disposable = PayManager.charge("vip_type=book&book_id=" + bookId)
                .subscribe(paid -> {
                    if (!paid) {
                        ToastUtils.show(unpaid);
                    }
                    if (listener != null) {
                        listener.onPayResult(paid);
                    }
                }, LogUtils::error);
        // Without a CompositeDisposable the subscription is kept by no one, so it cannot be
        // disposed with its screen.
        if (disposables != null) {
            disposables.add(disposable);
        }
    }
}
