/*
 * Runs PayManager.requestPay through its confirmation dialog, with PayGateway's static flag
 * deciding whether the payment counts as paid. For an unpaid and then a paid attempt it checks the
 * callback result, the toast for the unpaid case and the PayResultEvent posted on the EventBus.
 * Teardown clears the flag so a paid state cannot leak into later tests.
 */
package com.ll.fishreader.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.pay.event.PayResultEvent;
import com.ll.fishreader.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import standin.PayGateway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    @After
    public void tearDown() {
        PayGateway.setPaid(false);
    }

    /** Offers the VIP purchase for a book, taps "pay" and waits for its result. */
    private static Boolean payInDialog(Activity activity) throws InterruptedException {
        List<Boolean> results = new ArrayList<>();
        // Each call gets its own CompositeDisposable, and the callback's result is collected in
        // the list that the loop below polls.
        PayManager.requestPay(activity, "1001", new CompositeDisposable(), results::add);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper so a result
        // delivered there can arrive; get(0) throws if none did.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0);
    }

    @Test
    public void thePaymentIsUnpaidUnlessTheTestSetsItPaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.setContext(activity);
        List<PayResultEvent> events = new ArrayList<>();
        // Events are collected in order, so index 0 is the unpaid attempt and index 1 the paid
        // one.
        EventBus.getInstance().ofType(PayResultEvent.class).subscribe(events::add);

        assertEquals(false, payInDialog(activity));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals(PayManager.RESULT_UNPAID, events.get(0).getResult());

        PayGateway.setPaid(true);
        assertEquals(true, payInDialog(activity));
        assertEquals(PayManager.RESULT_PAID, events.get(1).getResult());
    }
}
