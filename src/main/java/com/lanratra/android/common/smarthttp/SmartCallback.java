package com.lanratra.android.common.smarthttp;

/**
 * Called on the main thread: onSuccess when the server answered code 0, onFailure with the
 * server's code and description, or with one of IConfig's local ERRCODE_ and ERRMSG_ pairs.
 */
public interface SmartCallback<T> {

	void onSuccess(int statusCode, T result);

	void onFailure(int statusCode, String message);
}
