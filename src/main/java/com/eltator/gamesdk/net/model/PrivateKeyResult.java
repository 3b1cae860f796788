/*
 * Gson fills pri_k2 with the key text returned by the private-key request.
 */
package com.eltator.gamesdk.net.model;

/** Reply carrying the private key. */
public class PrivateKeyResult extends BaseData {

    private String pri_k2;

    public String getPri_k2() {
        return pri_k2;
    }
}
