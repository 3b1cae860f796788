/*
 * Checked exception with no message, which the tests see thrown when a server read times out.
 */
package com.eltator.gamesdk.net.exception;

public class TimeoutException extends Exception {
}
