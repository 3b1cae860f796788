/*
 * Checked exception for a failed server call. The tests see its message carry the HTTP status,
 * such as 500.
 */
package com.eltator.gamesdk.net.exception;

public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }
}
