/*
 * Empty common supertype of the WeChat and QQ bind responses.
 */
package com.ll.fishreader.login.model.bean.response;

public abstract class BindResponse {

}
