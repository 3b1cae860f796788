/*
 * Gson fills url from the reply; it is null when the field is absent.
 */
package com.eltator.gamesdk.net.model;

/** Reply carrying the forum address. */
public class BBSUrl extends BaseData {

    private String url;

    public String getUrl() {
        return url;
    }
}
