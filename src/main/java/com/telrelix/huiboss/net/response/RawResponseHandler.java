/*
 * Response callback that delivers a successful body as a plain string; progress reports are
 * ignored.
 */
package com.telrelix.huiboss.net.response;

public abstract class RawResponseHandler implements IResponseHandler {

    public abstract void onSuccess(int statusCode, String result);

    @Override
    public void onProgress(long bytesRead, long totalSize) {

    }

}
