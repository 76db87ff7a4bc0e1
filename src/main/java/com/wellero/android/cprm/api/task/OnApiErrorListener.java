/*
 * Callback that receives an API failure's code and message.
 */
package com.wellero.android.cprm.api.task;

public interface OnApiErrorListener {
	void onApiError(int errorCode, String error);
}
