package com.ll.fishreader.ui.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ll.fishreader.active.ActiveService;
import com.ll.fishreader.broadcast.LocalClock;
import com.ll.fishreader.model.bean.BookRecord;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.UrlConfig;
import com.ll.paofureader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
    private final StubServer server = new StubServer();
    private Application app;
    private ServiceController<ActiveService> service;

    @Before
    public void setUp() throws Exception {
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
        app = RuntimeEnvironment.getApplication();
        AppUtils.setContext(app);
        // Clearing first leaves only this book and record, so the card's expected title and
        // chapter come from them.
        CollBookManager.getInstance().clearAll();
        CollBookBean book = new CollBookBean();
        book.setBookId("1005");
        book.setTitle("机甲纪元");
        CollBookManager.getInstance().saveCollBook(book);
        BookRecord record = new BookRecord();
        record.setBookId("1005");
        record.setChapterTitle("第三章 觉醒");
        CollBookManager.getInstance().saveBookRecord(record);
        // startCommand(0, 1) passes flags 0 and start id 1. The await lets the service build its
        // active info before its binder is handed out.
        service = Robolectric.buildService(ActiveService.class).create().startCommand(0, 1);
        LocalClock.await(() -> "机甲纪元".equals(service.get().getActiveInfo().getTitle()));
        IBinder binder = service.get().onBind(new Intent());
        // Robolectric does not route bindService to a service unless a binder is registered for
        // its component. Registering this binder connects the activity to the service created
        // above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ActiveService.class), binder);
    }

    @After
    public void tearDown() {
        // setUp creates a new service for every test, so each one is destroyed here.
        service.destroy();
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    private NoticeActivity show() {
        ActivityController<NoticeActivity> controller = Robolectric.buildActivity(NoticeActivity.class).setup();
        // The card is filled from the bound service, so the main looper runs before the view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String text(NoticeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theCardShowsTheActiveInfoAndATapOpensItsTarget() {
        NoticeActivity activity = show();
        assertEquals("机甲纪元", text(activity, R.id.book_title_tv));
        assertEquals("第三章 觉醒", text(activity, R.id.book_des_tv));
        assertEquals("继续阅读", text(activity, R.id.read_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_rl).getVisibility());

        View card = activity.findViewById(R.id.content_rl);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart with no move between them, is a tap on
        // the card.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // addshelf=0 opens the book without putting it on the shelf, which OpenBookActivityTest
        // checks for the same link.
        assertEquals(Uri.parse("fishreader://openbook?bookid=1005&addshelf=0"), open.getData());
    }

    @Test
    public void aSidewaysDragOrAKeySlidesTheCardAway() {
        NoticeActivity activity = show();
        View card = activity.findViewById(R.id.content_rl);
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The move goes 190 px sideways and only 5 px down, so it is a horizontal drag.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 15, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 15, 0));
        // Half a second of looper time lets the slide end and the activity finish, and no intent
        // may have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // A fresh activity is shown for the key case because the first one is already finishing.
        NoticeActivity second = show();
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(second.isFinishing());
    }
}
