package com.ll.fishreader.tip.bean;

/**
 * The reward guide as the repository returns it; it is a RewardGuideBean.
 */
public class TipBean extends RewardGuideBean {
}
