/*
 * Lazily created singleton that keeps an RSA private key built from Base64 text. getPrivateKey
 * answers null until constructPrivateKey has succeeded once.
 */
package com.eltator.gamesdk.net.context;

import com.eltator.gamesdk.net.utilss.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Holds the SDK's shared state: the private key that the update check hands out.
 */
public class TwApplicationContext {

    private static TwApplicationContext mInstance;

    /**
     * Replaced on each successful constructPrivateKey and left unchanged when the build throws.
     */
    private PrivateKey privateKey;

    public static synchronized TwApplicationContext shareContext() {
        if (mInstance == null) {
            mInstance = new TwApplicationContext();
        }
        return mInstance;
    }

    /**
     * Builds an RSA private key from its Base64 PKCS#8 form and keeps it.
     */
    public void constructPrivateKey(String key) throws Exception {
        // Base64.decode throws IllegalArgumentException on text outside the standard alphabet.
        // generatePrivate throws when the bytes are not a PKCS#8 RSA key, and in either case the
        // earlier key stays.
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key)));
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
