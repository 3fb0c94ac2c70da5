/*
 * Field-less event; receiving this type is itself the signal.
 */
package com.ll.fishreader.event;

public class ResetEvent {
}
