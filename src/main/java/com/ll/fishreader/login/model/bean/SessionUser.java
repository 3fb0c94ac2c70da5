/*
 * Type for the data of a phone and code login. It adds nothing to LoginUserBean.
 */
package com.ll.fishreader.login.model.bean;

public class SessionUser extends LoginUserBean {
}
