package com.ll.fishreader.tip.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One reader in a book's reward ranking and the total they gave.
 */
public class RewardRankBean {
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("amount")
    private int amount;

    public String getNickName() {
        return nickName;
    }

    public int getAmount() {
        return amount;
    }
}
