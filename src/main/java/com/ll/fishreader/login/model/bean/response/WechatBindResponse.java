/*
 * Fieldless reply to a WeChat bind; only success or failure is used.
 */
package com.ll.fishreader.login.model.bean.response;

public class WechatBindResponse extends BindResponse {

}
