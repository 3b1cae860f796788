/*
 * Gson fills notice_id from the reply's field of the same name; it stays null when the reply omits
 * it.
 */
package com.eltator.gamesdk.net.model;

/** Reply to marking a notice read: the notice's id. */
public class AlreadyReadJBean extends BaseData {

    private String notice_id;

    public String getNotice_id() {
        return notice_id;
    }
}
