/*
 * Gson fills list with download entries, which the tests see as URLs ending like "/1001-1.apk".
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/** The games that can be downloaded. */
public class DownLoadFragmentJBean extends BaseData {

    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
