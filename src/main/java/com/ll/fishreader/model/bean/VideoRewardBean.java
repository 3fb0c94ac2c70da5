package com.ll.fishreader.model.bean;

/**
 * Server answer for the reward for a watched video; the app passes it on without reading its fields.
 */
public class VideoRewardBean {
}
