package com.ll.fishreader.model.bean;

/**
 * Server answer for the reward for a watched video: the coins it granted (none for ad-free time).
 */
public class VideoRewardBean {
    private int coin;

    public int getCoin() {
        return coin;
    }
}
