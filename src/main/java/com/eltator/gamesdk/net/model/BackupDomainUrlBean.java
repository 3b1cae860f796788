/*
 * Gson fills lists from the reply's "lists" object. Each of its six lists holds mirror base URLs
 * for one kind of server host; ServerCallsTest sees two www mirrors and userlg mirrors for the log
 * host. A list the reply omits stays null, and so does lists itself when the reply has none.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/** The backup-domain list: each of the vendor's hosts with its mirrors. */
public class BackupDomainUrlBean extends BaseData {

    private ListsBean lists;

    public ListsBean getLists() {
        return lists;
    }

    /**
     * Static, so Gson can create it without an enclosing BackupDomainUrlBean.
     */
    public static class ListsBean {

        private List<String> apisdk;
        private List<String> pay;
        private List<String> gdtapi;
        private List<String> www;
        private List<String> msdk;
        private List<String> userlg;

        public List<String> getApisdk() {
            return apisdk;
        }

        public List<String> getPay() {
            return pay;
        }

        public List<String> getGdtapi() {
            return gdtapi;
        }

        public List<String> getWww() {
            return www;
        }

        public List<String> getMsdk() {
            return msdk;
        }

        public List<String> getUserlg() {
            return userlg;
        }
    }
}
