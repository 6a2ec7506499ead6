/*
 * Base callbacks shared by the response handlers: progress reporting and failure with a status
 * code.
 */
package com.telrelix.huiboss.net.response;

public interface IResponseHandler {

    void onProgress(long bytesRead, long totalSize);

    void onFailure(int statusCode, String result);
}
