package com.ll.fishreader.model.bean;

/**
 * Server answer for the user's free reading time; the app passes it on without reading its fields.
 */
public class UserFreeInfo {
}
