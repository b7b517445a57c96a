/*
 * Receives the response body from HttpUtils.synPost on the UI thread.
 */
package com.ui.common;

import android.content.Context;

import org.json.JSONException;

public interface HttpCallback {
	void onHttpCallback(Context context, String data) throws JSONException;
}
