package com.ll.fishreader.login.event;

/**
 * A login state change as its subscribers read it. Every LoginStateEvent is one, so a subscriber of
 * this type hears each post.
 */
public interface LoginEvent {
    boolean isLoggedIn();
}
