package com.ll.fishreader.tip.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reward amounts on offer, in yuan.
 */
public class RewardAmountBean {
    @SerializedName("amounts")
    private List<Integer> amounts;

    public List<Integer> getAmounts() {
        return amounts;
    }
}
