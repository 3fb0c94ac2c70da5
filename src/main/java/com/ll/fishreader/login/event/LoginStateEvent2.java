package com.ll.fishreader.login.event;

/**
 * Another name for {@link LoginStateEvent}: its subscribers receive it.
 */
public class LoginStateEvent2 extends LoginStateEvent {
}
