/*
 * Callbacks for a download: byte progress against a total, a failure message, or the finished
 * file.
 */
package com.telrelix.huiboss.net.response;

import java.io.File;

public abstract class DownloadResponseHandler {

    public abstract void onProgress(long bytesWritten, long totalBytes);

    public abstract void onFailure(String error_msg);

    public abstract void onFinish(File download_file);

}
