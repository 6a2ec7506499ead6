/*
 * Response callback that delivers a successful body as a JSONObject with its status code; progress
 * reports are ignored.
 */
package com.telrelix.huiboss.net.response;

import org.json.JSONObject;

public abstract class JsonResponseHandler implements IResponseHandler {

	public abstract void onSuccess(int statusCode, JSONObject result);

	@Override
	public void onProgress(long bytesRead, long totalSize) {
	}

}
