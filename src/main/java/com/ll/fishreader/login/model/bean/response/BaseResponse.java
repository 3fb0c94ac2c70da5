/*
 * Abstract holder whose getData returns a response's payload, which may be null.
 */
package com.ll.fishreader.login.model.bean.response;

import android.support.annotation.Nullable;

public abstract class BaseResponse<T> {
	@Nullable
	public abstract T getData();
}
