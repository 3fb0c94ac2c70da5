/*
 * Sends three connectivity broadcasts to the application and checks what NetworkChangeReceiver
 * posts on EventBus: a connected Wi-Fi event, a disconnected mobile event, and nothing for
 * connected Ethernet. The receiver is not registered here, so the test relies on the application
 * having registered it.
 */
package com.ll.fishreader.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ll.fishreader.EventBus;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    @Test
    public void connectivityBroadcastPostsTheNetworkStateOnTheBus() {
        // App registered the receiver
        Context app = RuntimeEnvironment.getApplication();
        // Subscribing before the broadcasts lets the TestObserver record every NetworkEvent they
        // cause; it is disposed in finally so it cannot outlive the test.
        TestObserver<NetworkEvent> events = EventBus.getInstance().ofType(NetworkEvent.class).test();
        try {
            app.sendBroadcast(connectivity(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(connectivity(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
            // a connected network that is neither Wi-Fi nor mobile sends nothing
            app.sendBroadcast(connectivity(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED));
            // Broadcast delivery is queued on the main looper, so the receiver runs only once the
            // looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();

            events.assertValueCount(2);
            assertTrue(events.values().get(0).connected);
            assertFalse(events.values().get(1).connected);
            // Only the first event's type is checked; the two events are told apart by their
            // connected flag.
            assertTrue(events.values().get(0).type == NetworkEvent.TYPE_NETWORK);
        } finally {
            events.dispose();
        }
    }

    /**
     * Builds the intent a connectivity change carries, with a NetworkInfo whose detailed state
     * matches the given state, e.g. (TYPE_WIFI, CONNECTED) gives DetailedState.CONNECTED; the
     * subtype is 0 and the network is marked available.
     */
    private static Intent connectivity(int type, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }
}
