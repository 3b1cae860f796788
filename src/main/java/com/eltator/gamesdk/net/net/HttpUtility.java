/*
 * Makes blocking GET or form POST calls with the shared client from TwHttpUtils and hands back
 * status and body in an HttpCallResult. It never throws for network failures: timeouts and other
 * I/O errors are folded into the result's state.
 */
package com.eltator.gamesdk.net.net;

import android.text.TextUtils;
import android.util.Log;

import com.eltator.gamesdk.net.http.TwHttpUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls to the SDK's servers.
 */
public class HttpUtility {

    public enum HttpMethod {
        GET, POST
    }

    /**
     * Sends the form parameters in the query (GET) or as the body (POST), in the given charset.
     * The result holds the status and body; a read that times out answers state 408, and a call
     * that fails otherwise leaves state 0 and no body.
     */
    public HttpCallResult callHttpRequestAndResponse(String url, String charset, String param, HttpMethod method) {
        HttpCallResult callResult = new HttpCallResult();
        Request.Builder builder = new Request.Builder();
        if (method == HttpMethod.GET) {
            // param is appended as given, so it must already be URL-encoded; a null or empty param
            // leaves the bare url.
            builder.url(TextUtils.isEmpty(param) ? url : url + "?" + param);
        } else {
            // OkHttp encodes the body with the charset named in the media type and falls back to
            // UTF-8 when that charset is unknown. A null param sends an empty body.
            builder.url(url).post(RequestBody.create(
                    MediaType.parse("application/x-www-form-urlencoded; charset=" + charset),
                    param == null ? "" : param));
        }
        // try-with-resources closes the response once the body has been read as a string.
        try (Response response = TwHttpUtils.getInstance().getOkHttpClient().newCall(builder.build()).execute()) {
            callResult.state = response.code();
            callResult.result = response.body().string();
        } catch (SocketTimeoutException e) {
            // Must come before the IOException catch, since SocketTimeoutException is a subclass.
            callResult.state = 408;
        } catch (IOException e) {
            // Other failures are only logged; state stays 0 and result null for the caller to
            // check.
            Log.e("GameSdk", "request failed: " + url, e);
        }
        return callResult;
    }
}
