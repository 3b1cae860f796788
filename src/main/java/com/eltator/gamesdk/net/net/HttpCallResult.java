/*
 * Filled by HttpUtility. state 0 with a null result means the call failed before any status
 * arrived.
 */
package com.eltator.gamesdk.net.net;

/** A server's answer: its HTTP status and body. */
public class HttpCallResult {

    public int state;
    public String result;
}
