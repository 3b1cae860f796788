/*
 * Gson fills ret and msg on every reply type. A reply without ret leaves 0, which Callback treats
 * as failure because only 1 passes.
 */
package com.eltator.gamesdk.net.model;

/** The fields that every reply of the SDK's servers carries: ret is 1 on success. */
public class BaseData {

    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
