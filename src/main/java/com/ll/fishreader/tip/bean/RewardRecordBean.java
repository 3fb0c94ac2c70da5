package com.ll.fishreader.tip.bean;

/**
 * Server answer for one of the user's reward records; the app passes it on without reading its fields.
 */
public class RewardRecordBean {
}
