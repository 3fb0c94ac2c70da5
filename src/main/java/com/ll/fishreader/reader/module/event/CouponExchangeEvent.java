package com.ll.fishreader.reader.module.event;

/**
 * A web page exchanged a coupon; the event type alone is the signal.
 */
public class CouponExchangeEvent {
}
