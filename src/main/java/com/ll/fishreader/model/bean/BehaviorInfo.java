package com.ll.fishreader.model.bean;

/**
 * Server answer for user behaviour settings; the app passes it on without reading its fields.
 */
public class BehaviorInfo {
}
