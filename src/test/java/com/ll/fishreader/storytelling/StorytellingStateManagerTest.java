/*
 * Drives StorytellingStateManager.play against a PlayerService built by Robolectric and bound
 * through the shadow application. It then feeds media-button intents to MusicIntentReceiver and
 * checks the StorytellingEvents posted, the last-read record, and the binder and wake lock after
 * stop. Setup clears stored books and registers the service's binder, so the manager's bindService
 * receives that service. The chapters helper builds titled chapters at positions 0 to count minus
 * 1.
 */
package com.ll.fishreader.storytelling;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.broadcast.LocalClock;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.storytelling.activity.StorytellingOperationActivity;
import com.ll.fishreader.storytelling.event.StorytellingEvent;
import com.ll.fishreader.storytelling.service.PlayerService;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.widget.page.TxtChapter;

import io.reactivex.observers.TestObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorytellingStateManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.setContext(app);
        CollBookManager.getInstance().clearAll();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        // Maps the service component to the binder from its own onBind, so a bind by the manager
        // connects without a real service start.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.onBind(new Intent()));
    }

    private static List<TxtChapter> chapters(int count) {
        List<TxtChapter> chapters = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TxtChapter chapter = new TxtChapter();
            chapter.setTitle("第" + i + "章");
            chapter.setPosition(i);
            chapters.add(chapter);
        }
        return chapters;
    }

    private static void mediaKey(int keyCode) {
        // A new receiver is built for each key press; the click counter it uses is a static field,
        // read reflectively below, so presses accumulate across instances.
        new StorytellingStateManager.MusicIntentReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    @Test
    public void playFollowsChaptersThroughThePlayerAndStopReleasesIt() {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        CollBookBean book = new CollBookBean();
        book.setBookId("1005");
        book.setTitle("机甲纪元");
        // test() records only the events posted from here on, so the counts below start at zero.
        TestObserver<StorytellingEvent> played = EventBus.getInstance().ofType(StorytellingEvent.class).test();
        StorytellingStateManager manager = StorytellingStateManager.getInstance();

        // Starting at chapter 2 of five opens StorytellingOperationActivity, posts one event for
        // chapter 2 of book 1005 and stores chapter 2 as last read.
        manager.play(reader, book, 2, chapters(5), "1005", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StorytellingOperationActivity.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        played.assertValueCount(1);
        assertEquals(2, played.values().get(0).chapterIndex);
        assertEquals("1005", played.values().get(0).bookId);
        assertEquals(2, CollBookManager.getInstance().getLastReadRecord().getChapter());

        // NEXT moves from chapter 2 to 3 and posts a second event; the two PLAY_PAUSE presses post
        // none, so the count stays at two.
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(3, played.values().get(1).chapterIndex);
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        played.assertValueCount(2);

        // stop drops the binder and releases the wake lock that playback held.
        manager.stop();
        assertNull(manager.getPlayerBinder());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        played.dispose();
    }

    @Test
    public void aDoubleClickStoppedWithinTheSecondDoesNothing() throws Exception {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        CollBookBean book = new CollBookBean();
        book.setBookId("1005");
        StorytellingStateManager manager = StorytellingStateManager.getInstance();
        manager.play(reader, book, 2, chapters(5), "1005", false);
        shadowOf(Looper.getMainLooper()).idle();

        // Two HOOK presses leave a double click pending, and stop follows at once.
        mediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        mediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        manager.stop();
        AtomicInteger clicks = ReflectionHelpers.getStaticField(StorytellingStateManager.MusicIntentReceiver.class, "clickCount");
        // Waits until the pending clicks are counted back to zero; the binder is still null after
        // the looper runs, so the pending double click did not restart the player.
        assertTrue(LocalClock.await(() -> clicks.get() == 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.getPlayerBinder());
    }
}
