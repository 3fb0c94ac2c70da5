/*
 * Fieldless reply to a mobile update; Gson ignores any fields in the body.
 */
package com.ll.fishreader.login.model.bean.response;

public class UpdateMobileResponse {
}
