package com.ll.fishreader.social.data;

/**
 * A share went out: the system share sheet was opened for it.
 */
public class ShareResult {
}
