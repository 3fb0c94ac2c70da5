package com.ll.fishreader.pangolin.csj;

/**
 * A reward for an ad. Type 1 with status 2 means a reward video was played.
 */
public class AdFreeRewardEvent {
    private int rewardType;
    private int source;
    private int status;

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
}
