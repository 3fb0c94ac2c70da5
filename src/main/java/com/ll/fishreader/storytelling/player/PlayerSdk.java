package com.ll.fishreader.storytelling.player;

/**
 * Entry of the read-aloud engine. The engine's SDK can't be had, so this stand-in engine needs no
 * setup: init only marks it ready, and PlayerService plays chapters without sound.
 */
public class PlayerSdk {
    private static boolean ready;

    public static synchronized void init() {
        ready = true;
    }

    public static synchronized boolean isReady() {
        return ready;
    }
}
