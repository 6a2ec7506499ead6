/*
 * Wraps one shared OkHttp client in a lazily created singleton and builds GET, form POST,
 * multipart upload and download requests on it. When a user is logged in, get, post and upload add
 * the user's token and tokenSecret before the caller's params; download sends the URL as given.
 * Every call is enqueued, so it runs asynchronously and reports to the callback passed in. Upload
 * progress is tracked by wrapping the request body, and download progress by an interceptor on a
 * client derived from the shared one.
 */
package com.telrelix.huiboss.net;

import com.telrelix.huiboss.BuildConfig;
import com.telrelix.huiboss.MyApp;
import com.net.myokhttp.HttpLoggingInterceptor;
import com.net.myokhttp.ProgressInterceptor;
import com.net.myokhttp.ProgressListener;
import com.net.myokhttp.ProgressRequestBody;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MyOkHttp {
    private static MyOkHttp instance;
    private OkHttpClient client;
    static MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private MyOkHttp() {
        // Bodies (passwords, tokens) are logged in debug builds only.
        client = new OkHttpClient.Builder().
                addInterceptor(new HttpLoggingInterceptor().setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                .build();
    }

    public static MyOkHttp getInstance() {
        if (instance == null) {
            instance = new MyOkHttp();
        }
        return instance;
    }

    /**
     * Cancels queued and running calls on the client's dispatcher. The derived client used for
     * progress downloads shares that dispatcher, so its calls are cancelled too.
     */
    public void cancelAll() {
        if (client == null) {
            return;
        }
        client.dispatcher().cancelAll();
    }

    public void get(String url, Map<String, String> params, Callback callback) {
        // HttpUrl.parse returns null for a URL it cannot read, so url must be a full http or https
        // URL.
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(url).newBuilder();
        if (MyApp.mUser != null) {
            // Added before the params, so a params entry keyed token adds a second query value
            // rather than replacing this one.
            httpUrlBuilder.addQueryParameter("token", MyApp.mUser.getToken());
            httpUrlBuilder.addQueryParameter("tokenSecret", MyApp.mUser.getTokenSecret());
        }
        if (params != null) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                httpUrlBuilder.addQueryParameter(item.getKey(), item.getValue());
            }
        }
        Request request = new Request.Builder().url(httpUrlBuilder.build()).build();
        client.newCall(request).enqueue(callback);
    }

    public void post(String url, Map<String, String> params, Callback callback) {
        // Fields are sent form-encoded in the request body, with the token fields first when a
        // user is logged in.
        FormBody.Builder formBody = new FormBody.Builder();
        if (MyApp.mUser != null) {
            formBody.add("token", MyApp.mUser.getToken());
            formBody.add("tokenSecret", MyApp.mUser.getTokenSecret());
        }
        if (params != null) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                formBody.add(item.getKey(), item.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(formBody.build()).build();
        client.newCall(request).enqueue(callback);
    }

    public void upload(String url, Map<String, String> params, Map<String, File> fileMap, Callback callback) {
        upload(url, params, fileMap, callback, null);
    }

    public void upload(String url, Map<String, String> params, Map<String, File> fileMap, Callback callback, ProgressListener progressListener) {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (MyApp.mUser != null) {
            multipart.addFormDataPart("token", MyApp.mUser.getToken());
            multipart.addFormDataPart("tokenSecret", MyApp.mUser.getTokenSecret());
        }
        if (params != null) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                multipart.addFormDataPart(item.getKey(), item.getValue());
            }
        }
        if (fileMap != null) {
            for (Map.Entry<String, File> item : fileMap.entrySet()) {
                // Each file becomes its own part under its map key, carrying the file's name and a
                // content type guessed from that name.
                multipart.addFormDataPart(item.getKey(), item.getValue().getName(),
                        RequestBody.create(item.getValue(), guessMimeType(item.getValue().getName())));
            }
        }
        // Wraps the whole multipart body so the listener can follow bytes as they are written; the
        // shorter upload overload passes a null listener.
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(multipart.build(), progressListener);
        Request request = new Request.Builder().url(url).post(progressRequestBody).build();
        client.newCall(request).enqueue(callback);
    }

    public static MediaType guessMimeType(String path) {
        // Looks up the type from the name with every '#' removed; a name the platform map does not
        // know falls back to application/octet-stream.
        String contentType = URLConnection.getFileNameMap().getContentTypeFor(path.replace("#", ""));
        if (contentType == null) {
            return MEDIA_TYPE_STREAM;
        }
        return MediaType.parse(contentType);
    }

    public void download(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);
    }

    public void download(String url, Callback callback, ProgressListener progressListener) {
        Request request = new Request.Builder().url(url).build();
        // newBuilder shares the base client's connection pool and dispatcher, so the progress
        // interceptor is added only to this derived client and the shared one is left unchanged.
        OkHttpClient newClient = client.newBuilder().addInterceptor(new ProgressInterceptor(progressListener)).build();
        newClient.newCall(request).enqueue(callback);
    }
}
