/*
 * Logs each OkHttp call to Logcat under the MyOkHttp tag at a chosen level. BASIC logs the request
 * line and the response status with elapsed time, HEADERS adds the request headers, and BODY adds
 * the request body and text or JSON response bodies. NONE, the default, passes the request through
 * with no logging.
 */
package com.net.myokhttp;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

public class HttpLoggingInterceptor implements Interceptor {
    public enum Level {NONE, BASIC, HEADERS, BODY}

    private static final String TAG = "MyOkHttp";
    private Level level = Level.NONE;

    public HttpLoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        // Relies on enum order, so HEADERS and BODY both log headers.
        if (level.ordinal() >= Level.HEADERS.ordinal()) {
            Log.d(TAG, request.headers().toString());
        }
        // Progress bodies are skipped because writing one into the buffer would fire its listener.
        if (level == Level.BODY && request.body() != null && !(request.body() instanceof ProgressRequestBody)) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            Log.d(TAG, buffer.readString(StandardCharsets.UTF_8));
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Integer division truncates, e.g. 2,700,000 ns logs as 2ms.
        Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1000000 + "ms)");
        ResponseBody body = response.body();
        if (level == Level.BODY && body != null && isText(body)) {
            BufferedSource source = body.source();
            // Buffers the whole body and reads a clone, so the caller still receives every byte.
            source.request(Long.MAX_VALUE);
            Log.d(TAG, source.getBuffer().clone().readString(StandardCharsets.UTF_8));
        }
        return response;
    }

    private static boolean isText(ResponseBody body) {
        return body.contentType() != null && ("text".equals(body.contentType().type())
                || body.contentType().subtype().contains("json"));
    }
}
