/*
 * Receives byte counts from the progress bodies; contentLength is -1 when the length is unknown.
 */
package com.net.myokhttp;

public interface ProgressListener {
    void onProgress(long currentBytes, long contentLength, boolean done);
}
