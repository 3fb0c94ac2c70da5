package com.ll.fishreader.tip.bean;

/**
 * Server answer for one entry of a book's reward ranking; the app passes it on without reading its fields.
 */
public class RewardRankBean {
}
