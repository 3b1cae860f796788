/*
 * Gson fills code from the reply; the tests see a ten-character code.
 */
package com.eltator.gamesdk.net.model;

/** Reply carrying a gift code. */
public class GiftCodeJBean extends BaseData {

    private String code;

    public String getCode() {
        return code;
    }
}
