/*
 * Gson fills img and url; either stays null when the reply omits it.
 */
package com.eltator.gamesdk.net.model;

/** Pop-up news: the image and the page it opens. */
public class ShowPopImgData extends BaseData {

    private String img;
    private String url;

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
