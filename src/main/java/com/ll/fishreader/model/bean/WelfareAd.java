package com.ll.fishreader.model.bean;

/**
 * One welfare activity of the account page; the app passes it on without reading its fields.
 */
public class WelfareAd {
}
