/*
 * Wraps a request body to report upload progress. writeTo routes the wrapped body's bytes through
 * a counting sink that calls the listener after each chunk it forwards.
 */
package com.net.myokhttp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (listener == null) {
            requestBody.writeTo(sink);
            return;
        }
        // Read once up front; done turns true only when the running count equals it.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                listener.onProgress(written, total, written == total);
            }
        });
        requestBody.writeTo(counting);
        // Pushes out bytes still held in the counting buffer, so the last chunk reaches the sink
        // and is reported.
        counting.flush();
    }
}
