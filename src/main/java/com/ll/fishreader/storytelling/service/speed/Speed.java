package com.ll.fishreader.storytelling.service.speed;

/**
 * Read-aloud speed, as a rate of the normal speed.
 */
public enum Speed {
    SLOW(0.75f), NORMAL(1f), FAST(1.5f);

    public final float rate;

    Speed(float rate) {
        this.rate = rate;
    }
}
