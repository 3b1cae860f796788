/*
 * Gson fills uname and pwd; the tests see names starting "gs" followed by the app id.
 */
package com.eltator.gamesdk.net.model;

/** Reply of fast registration: a new account and its password. */
public class FastRegResult extends BaseData {

    private String uname;
    private String pwd;

    public String getUname() {
        return uname;
    }

    public String getPwd() {
        return pwd;
    }
}
