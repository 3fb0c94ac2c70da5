/*
 * Checks routing between event buses. Events posted on EventCenter and RxBus reach subscribers
 * registered through EventBus.ofType, while posts of other types do not. The first test posts from
 * two threads at once and counts deliveries. The second checks that one LoginStateEvent reaches
 * both LoginEvent and LoginStateEvent subscribers.
 */
package com.ll.fishreader;

import com.ll.fishreader.login.event.LoginEvent;
import com.ll.fishreader.login.event.LoginStateEvent;
import com.ll.fishreader.storytelling.event.ChapterPlayEvent;
import com.ll.fishreader.storytelling.event.StorytellingEvent;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventBusTest {

    @Test
    public void deliversEventsPostedFromOtherThreadsToTypeSubscribersOnly() throws Exception {
        // Thread-safe list, since the subscriber may be called from both poster threads.
        List<StorytellingEvent> received = new CopyOnWriteArrayList<>();
        // 2 threads × 100 ChapterPlayEvents = 200. The string posts must not count toward this.
        CountDownLatch done = new CountDownLatch(200);
        CompositeDisposable d = new CompositeDisposable();
        d.add(EventBus.getInstance().ofType(StorytellingEvent.class).subscribe(e -> {
            received.add(e);
            done.countDown();
        }));
        Runnable poster = () -> {
            for (int i = 0; i < 100; i++) {
                EventBus.getInstance().post("not a storytelling event");
                // what the storytelling manager posts on EventCenter reaches the reader's subscriber
                ChapterPlayEvent e = new ChapterPlayEvent();
                e.bookId = "b1";
                e.chapterIndex = i;
                EventCenter.getInstance().post(e);
            }
        };
        Thread a = new Thread(poster);
        Thread b = new Thread(poster);
        a.start();
        b.start();
        // Waits up to 5 s for all 200. The later check that the size is exactly 200 shows that
        // none of the 200 strings got through.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        a.join();
        b.join();
        d.dispose();
        assertEquals(200, received.size());
        assertEquals("b1", received.get(0).bookId);
    }

    @Test
    public void loginStateEventNamesReachEachOthersSubscribers() {
        List<Object> loginEvents = new CopyOnWriteArrayList<>();
        List<Object> stateEvents = new CopyOnWriteArrayList<>();
        CompositeDisposable d = new CompositeDisposable();
        d.add(EventBus.getInstance().ofType(LoginEvent.class).subscribe(loginEvents::add));
        d.add(EventBus.getInstance().ofType(LoginStateEvent.class).subscribe(stateEvents::add));

        LoginStateEvent logout = new LoginStateEvent();
        logout.setLoggedIn(false);
        // No wait follows, so both subscribers must have been called before post returns.
        RxBus.getInstance().post(logout);
        d.dispose();

        // Exactly one delivery to each type from the single logout event. Its logged-out state is
        // visible through LoginEvent.
        assertEquals(1, loginEvents.size());
        assertEquals(1, stateEvents.size());
        assertTrue(!((LoginEvent) loginEvents.get(0)).isLoggedIn());
    }
}
