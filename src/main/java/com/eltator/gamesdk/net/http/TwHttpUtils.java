/*
 * Holds the single OkHttp client for the SDK's servers and a builder for form POSTs. post() starts
 * a PostFormBuilder, url and addParams collect the target and fields, and build freezes them into
 * a RequestCall. A RequestCall runs either blocking with syncWithOkhttp or in the background with
 * execute, which answers a Callback. HttpUtility takes the same client through getOkHttpClient, so
 * both paths share these timeouts and the connection pool.
 */
package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.net.model.BaseData;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form posts to the SDK's servers: {@code post().url(..).addParams(..).build()}, then
 * {@code execute(callback)} or {@code syncWithOkhttp()}.
 */
public class TwHttpUtils {

    private static TwHttpUtils mInstance;

    /**
     * A connection gets 10 s and each read 5 s. A server slower than 5 s ends in
     * SocketTimeoutException, which execute reports as code 408 and HttpUtility as state 408.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    public static synchronized TwHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new TwHttpUtils();
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * Non-static, so each builder and its RequestCall use the enclosing instance's client.
     */
    public class PostFormBuilder {

        private String url;
        /**
         * Fields keep the order they were added; the same key added twice is sent twice.
         */
        private final FormBody.Builder params = new FormBody.Builder();

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostFormBuilder addDo(String action) {
            // The "do" field names the server action, e.g. "update" or "fastreg" in the tests.
            return addParams("do", action);
        }

        public PostFormBuilder addParams(String key, String value) {
            params.add(key, value);
            return this;
        }

        /**
         * Request.Builder.url throws if url was never set or does not parse as an http or https
         * URL.
         */
        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).post(params.build()).build());
        }
    }

    public class RequestCall {

        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * The caller owns the returned Response and must close it to free the connection.
         */
        public Response syncWithOkhttp() throws IOException {
            return okHttpClient.newCall(request).execute();
        }

        /** Sends the request in the background and answers through the callback on that thread. */
        public <T extends BaseData> void execute(final Callback<T> callback) {
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A timeout is reported as 408 and any other I/O failure as -1. A failure
                    // without a message passes the text "null".
                    callback.onError(e instanceof SocketTimeoutException ? 408 : -1, String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read and the response closed on OkHttp's dispatcher thread, so
                    // Callback methods run there and not on the main thread.
                    try (Response r = response) {
                        callback.onResponse(r.code(), r.body().string());
                    }
                }
            });
        }
    }
}
