package com.ll.fishreader.pangolin.csj;

/**
 * A reward for an ad. Type 1 with status 2 means a reward video was played; its count is the
 * coins the server granted.
 */
public class AdFreeRewardEvent {
    private int rewardType;
    private int source;
    private int status;
    private int count;

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public int getType() {
        return rewardType;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
