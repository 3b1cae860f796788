/*
 * Gson fills key, which TwApplicationContext.constructPrivateKey turns into the kept RSA key.
 */
package com.eltator.gamesdk.net.model;

/** Reply of the update check; key is the Base64 PKCS#8 RSA private key. */
public class TwNewAppVersionInfo extends BaseData {

    private String key;

    public String getKey() {
        return key;
    }
}
