/*
 * Stand-in for the LowCostVideo library's XModel (not served by any registry here): one playable
 * video link found on a host page, with its quality label and the cookie the host wants back.
 */
package com.htetznaing.lowcostvideo.Model;

public class XModel {
    private final String quality, url, cookie;

    public XModel(String quality, String url, String cookie) {
        this.quality = quality;
        this.url = url;
        this.cookie = cookie;
    }

    public String getQuality() {
        return quality;
    }

    public String getUrl() {
        return url;
    }

    public String getCookie() {
        return cookie;
    }
}
