package com.ll.fishreader.pay;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.pay.dialog.PayDialog;
import com.ll.fishreader.pay.event.PayEvent;
import com.ll.fishreader.pay.event.PayResultEvent;
import com.ll.fishreader.utils.LogUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import standin.PayGateway;

/**
 * VIP purchases through the payment provider. Every payment ends with a PayEvent (result 1 when
 * paid) and a PayResultEvent (result 2 when paid).
 */
public class PayManager {
    public static final int RESULT_PAID = 2;
    public static final int RESULT_UNPAID = 1;

    /** Offers the VIP purchase for reading the book; the listener hears whether it was paid. */
    public static void requestPay(Activity activity, String bookId, CompositeDisposable disposables,
                                  @Nullable PayDialog.OnPayResultListener listener) {
        new PayDialog(activity, bookId, disposables, listener).show();
    }

    public static void pay(Activity activity, String bookId, CompositeDisposable disposables) {
        requestPay(activity, bookId, disposables, null);
    }

    /** The VIP purchase a web page asks for. */
    public static void startPay(Activity activity, int source, String vipType, double amount, String jumpType) {
        charge("source=" + source + "&vip_type=" + vipType + "&amount=" + amount + "&jump_type=" + jumpType)
                .subscribe(paid -> { }, LogUtils::error);
    }

    /** Pays the order, posts its events and emits whether it was paid. */
    public static Single<Boolean> charge(String orderInfo) {
        return Single.fromCallable(() -> PayGateway.pay(orderInfo) == PayGateway.PAID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(PayManager::postResult);
    }

    private static void postResult(boolean paid) {
        EventBus.getInstance().post(new PayEvent(paid ? 1 : 0));
        EventBus.getInstance().post(new PayResultEvent(paid ? RESULT_PAID : RESULT_UNPAID, paid ? "支付成功" : "支付未完成"));
    }
}
