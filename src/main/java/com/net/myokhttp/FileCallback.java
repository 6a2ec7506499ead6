/*
 * Downloads an OkHttp response body into a named file and reports the outcome on the main thread.
 * OkHttp calls onFailure(Call, IOException) or onResponse on its own thread, and both turn the
 * result into one post of onSuccess(File) or onFailure(int) through mainHandler, so subclasses may
 * touch views. A failure code of -1 means an I/O error; any other code is the HTTP status of a
 * non-2xx reply.
 */
package com.net.myokhttp;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class FileCallback implements Callback {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File dir;
    private final String fileName;

    public FileCallback(Context context, String fileName) {
        File d = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // serves as the fallback.
        this.dir = d != null ? d : context.getFilesDir();
        this.fileName = fileName;
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(int statusCode);

    @Override
    public void onFailure(Call call, IOException e) {
        mainHandler.post(() -> onFailure(-1));
    }

    @Override
    public void onResponse(Call call, Response response) {
        final int code = response.code();
        if (!response.isSuccessful()) {
            response.close();
            mainHandler.post(() -> onFailure(code));
            return;
        }
        // The result of mkdirs is ignored; a missing directory surfaces as an IOException when the
        // stream opens.
        dir.mkdirs();
        final File file = new File(dir, fileName);
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // Removes the partial file before reporting failure.
            file.delete();
            mainHandler.post(() -> onFailure(-1));
            return;
        } finally {
            response.close();
        }
        mainHandler.post(() -> onSuccess(file));
    }
}
