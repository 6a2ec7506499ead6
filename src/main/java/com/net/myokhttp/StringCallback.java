/*
 * Reads a whole response as a string on OkHttp's thread and posts onSuccess or onFailure to the
 * main thread; -1 stands for an I/O error, other codes are HTTP statuses.
 */
package com.net.myokhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class StringCallback implements Callback {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(String response);

    public abstract void onFailure(int statusCode);

    @Override
    public void onFailure(Call call, IOException e) {
        mainHandler.post(() -> onFailure(-1));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            final int code = response.code();
            if (!response.isSuccessful()) {
                mainHandler.post(() -> onFailure(code));
                return;
            }
            // Loads the full body into memory before the post.
            final String body = response.body().string();
            mainHandler.post(() -> onSuccess(body));
        } catch (IOException e) {
            mainHandler.post(() -> onFailure(-1));
        } finally {
            // Runs on every path, including the early return for non-2xx codes.
            response.close();
        }
    }
}
