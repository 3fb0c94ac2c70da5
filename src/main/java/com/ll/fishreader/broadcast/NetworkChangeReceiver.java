/*
 * Turns system connectivity broadcasts into NetworkEvent posts on RxBus. The shared INSTANCE is
 * registered and unregistered against a caller-given context. Its filter takes the Wi-Fi state,
 * Wi-Fi network state and connectivity actions, but onReceive acts only on the connectivity action
 * and reads its NetworkInfo extra. A connected, available Wi-Fi or mobile network posts
 * connected=true, and any other state posts false. A connected network of another type, or a
 * missing extra, posts nothing.
 */
package com.ll.fishreader.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.ll.fishreader.RxBus;

/**
 * 功能描述：网络状态改变广播接收器 <br>
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Debug标志位
     */
    private final static Boolean DEBUG = false;
    /**
     * 标识Tag
     */
    private final static String TAG = NetworkChangeReceiver.class.getSimpleName();

    /**
     * Shared instance, so that unregister removes the same object that register added.
     */
    public static NetworkChangeReceiver INSTANCE = new NetworkChangeReceiver();

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        // Android throws IllegalArgumentException if this receiver is not registered on that
        // context.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // A broadcast without this extra yields null and is dropped by the check below.
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                    // Only Wi-Fi and mobile count as connected. An ethernet link that is connected
                    // and available falls through this check and posts nothing at all.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (DEBUG) {
                            Log.i(TAG, "网络已经链接");
                        }
                        dispatchNetworkState(true);
                    }
                } else {
                    if (DEBUG) {
                        Log.i(TAG, "网络已经断开");
                    }
                    // Reached when the state is not CONNECTED or the network is unavailable,
                    // whatever its type.
                    dispatchNetworkState(false);
                }
            }
        }

    }

    /**
     * Public, so callers may also post a state directly. Every event built here carries
     * TYPE_NETWORK.
     */
    public void dispatchNetworkState(boolean connected) {
        NetworkEvent event = new NetworkEvent();
        event.type = NetworkEvent.TYPE_NETWORK;
        event.connected = connected;
        RxBus.getInstance().post(event);
    }
}
