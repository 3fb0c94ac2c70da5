package com.ll.fishreader.storytelling.model.bean;

/**
 * Settings of the listen (storytelling) SDK; the app passes them on without reading their fields.
 */
public class StoryBean {
}
