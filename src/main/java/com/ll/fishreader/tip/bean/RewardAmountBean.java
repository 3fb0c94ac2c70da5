package com.ll.fishreader.tip.bean;

/**
 * Server answer for the reward amounts on offer; the app passes it on without reading its fields.
 */
public class RewardAmountBean {
}
