/*
 * Connectivity flag posted on RxBus; type holds TYPE_NETWORK.
 */
package com.ll.fishreader.broadcast;

public class NetworkEvent {
    public static final int TYPE_NETWORK = 1;

    public int type;
    public boolean connected;
}
