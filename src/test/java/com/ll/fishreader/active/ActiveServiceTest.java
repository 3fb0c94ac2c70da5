/*
 * Runs ActiveService against a local StubServer and reads back the foreground notification it
 * posts under id 200, inflating its RemoteViews to compare the title, message and button texts.
 * setUp points UrlConfig's server property at the stub and clears stored notices and books.
 * tearDown destroys the service before stopping the server. The tests cover three sources of
 * notification content: the last reading record, a notice from the server when no record exists,
 * and live book info pushed through the service's binder.
 */
package com.ll.fishreader.active;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import org.robolectric.android.controller.ServiceController;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActiveServiceTest {
    private final StubServer server = new StubServer();
    private Application app;
    private ServiceController<ActiveService> controller;

    @Before
    public void setUp() throws Exception {
        // The base URL is built from the port that start(0) returns, so it can only be set after
        // the server is up, and it must be set before the service is created.
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
        app = RuntimeEnvironment.getApplication();
        AppUtils.setContext(app);
        ActiveRepository.clearNoticeData();
        // the book database outlives a test
        CollBookManager.getInstance().clearAll();
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails before start(), and destroy is skipped in that
        // case.
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    /**
     * Returns null while no notification with id 200 exists, which lets await poll before the
     * service has posted. Applying contentView to a throwaway FrameLayout inflates the remote
     * layout so its TextViews can be read.
     */
    private String text(int id) {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(200);
        if (notification == null) {
            return null;
        }
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private boolean await(int id, String expected) throws InterruptedException {
        // Returns LocalClock.await's verdict on the condition. Putting expected first in equals
        // makes a missing notification (a null text) read as false instead of throwing.
        return LocalClock.await(() -> expected.equals(text(id)));
    }

    private void start() {
        // startCommand(0, 1) passes no flags and start id 1; the controller is kept so tearDown
        // can destroy the service.
        controller = Robolectric.buildService(ActiveService.class).create().startCommand(0, 1);
    }

    @Test
    public void keepReadingShowsTheLastBookReadAndTapOpensItByDeepLink() throws Exception {
        CollBookBean book = new CollBookBean();
        book.setBookId("1005");
        book.setTitle("机甲纪元");
        CollBookManager.getInstance().saveCollBook(book);
        BookRecord record = new BookRecord();
        record.setBookId("1005");
        record.setChapterTitle("第三章 觉醒");
        // A stored book and a reading record are both saved for id 1005, and the test expects them
        // to take precedence over the server notice. The title comes from the book and the message
        // from the record's chapter title.
        CollBookManager.getInstance().saveBookRecord(record);

        start();
        assertTrue(await(R.id.notification_title, "机甲纪元"));
        assertEquals("第三章 觉醒", text(R.id.notification_message));
        assertEquals("继续阅读", text(R.id.notification_button));
        // Confirms that the service itself was put in the foreground under the same id 200 that
        // text() reads.
        assertEquals(shadowOf(controller.get()).getLastForegroundNotificationId(), 200);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(200);
        // Clicking notification_cl on the inflated layout must start an ACTION_VIEW deep link on
        // the application that carries bookid 1005 and addshelf=0.
        notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_cl).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("fishreader://openbook?bookid=1005&addshelf=0"), open.getData());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
    }

    @Test
    public void withoutAReadingRecordTheServersNoticeShowsAndTimedOnesAreKept() throws Exception {
        start();
        assertTrue(await(R.id.notification_title, "新书上架"));
        assertEquals("《机甲纪元》连载中，快来追更", text(R.id.notification_message));
        assertEquals("立即查看", text(R.id.notification_button));
        // Of the server's notices, exactly one is stored locally, and its pop time is 20:00:00.
        assertEquals(1, ActiveRepository.getLocalNotices().size());
        assertEquals("20:00:00", ActiveRepository.getLocalNotices().get(0).getPopTime());
    }

    @Test
    public void theReaderBindsItToShowTheBookBeingRead() throws Exception {
        start();
        assertTrue(await(R.id.notification_title, "新书上架"));
        // onBind is called directly with an empty intent; the cast only holds if the returned
        // binder is the service's ActiveBinder.
        ActiveService.ActiveBinder binder = (ActiveService.ActiveBinder) controller.get().onBind(new Intent());
        binder.updateBookInfo("1001", "星河长明", "第一章", "作者");
        assertEquals("正在阅读", text(R.id.notification_button));
        assertEquals("第一章", text(R.id.notification_message));
        assertEquals("fishreader://openbook?bookid=1001&addshelf=0", controller.get().getActiveInfo().getUrl());

        // After unbinding, the button falls back to the continue-reading text that a stored record
        // would show.
        controller.get().onUnbind(new Intent());
        assertEquals("继续阅读", text(R.id.notification_button));
    }
}
