/*
 * Fieldless reply to a QQ bind; only success or failure is used.
 */
package com.ll.fishreader.login.model.bean.response;

public class QqBindResponse extends BindResponse {

}
