package com.ll.fishreader.model.bean;

/**
 * Server answer for a content provider's channel info; the app passes it on without reading its fields.
 */
public class CpInfoBean {
}
