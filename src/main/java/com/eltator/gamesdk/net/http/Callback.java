/*
 * Base for asynchronous reply handlers. TwHttpUtils.RequestCall.execute hands onResponse the HTTP
 * status and body; the body is parsed with Gson into clazz, and only a parsed reply with ret 1
 * reaches onNext.
 */
package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.utils.JsonUtils;
import com.google.gson.JsonParseException;

/**
 * Receives a reply of {@link TwHttpUtils}, parsed into the given type.
 */
public abstract class Callback<T extends BaseData> {

    /**
     * The reply class Gson parses into, needed because T is erased at run time.
     */
    private final Class<T> clazz;

    public Callback(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected abstract void onError(int code, String msg);

    protected abstract void onNext(T data);

    /**
     * Status 200 with ret 1 goes to onNext; another status, a body that does not parse, or
     * another ret goes to onError.
     */
    void onResponse(int code, String body) {
        // A status other than 200 passes the raw body as the message without parsing it, e.g.
        // onError(500, body).
        if (code != 200) {
            onError(code, body);
            return;
        }
        T data;
        try {
            data = JsonUtils.fromJson(body, clazz);
        } catch (JsonParseException e) {
            onError(code, e.getMessage());
            return;
        }
        if (data == null || data.getRet() != 1) {
            // Gson returns null for an empty body, and then the HTTP code and raw body are
            // reported. Otherwise the reply's own ret and msg are reported, so {"ret":0,"msg":"x"}
            // gives onError(0, "x").
            onError(data == null ? code : data.getRet(), data == null ? body : data.getMsg());
        } else {
            onNext(data);
        }
    }
}
