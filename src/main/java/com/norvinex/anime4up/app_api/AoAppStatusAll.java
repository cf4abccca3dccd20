/*
 * Holds the reply to the status request: an app status code, a message, a button's status, label
 * and link, and a list of ads. Gson fills each field from the JSON key with the same name,
 * underscores included, and a missing key leaves 0 or null. Every field is final and only returned
 * by its getter.
 */
package com.norvinex.anime4up.app_api;

import java.util.List;

public class AoAppStatusAll
{
    private final int app_status;
    private final String app_message;
    private final int app_button_status;
    private final String app_button_label;
    private final String app_button_link;
    private final List<AoAdItem> ads;

    public AoAppStatusAll(int app_status,
                          String app_message,
                          int app_button_status,
                          String app_button_label,
                          String app_button_link,
                          List<AoAdItem> ads)
    {
        this.app_status = app_status;
        this.app_message = app_message;
        this.app_button_status = app_button_status;
        this.app_button_label = app_button_label;
        this.app_button_link = app_button_link;
        this.ads = ads;
    }

    public int getApp_status()
    {
        return app_status;
    }

    public String getApp_message()
    {
        return app_message;
    }

    public int getApp_button_status()
    {
        return app_button_status;
    }

    public String getApp_button_label()
    {
        return app_button_label;
    }

    public String getApp_button_link()
    {
        return app_button_link;
    }

    public List<AoAdItem> getAds()
    {
        return ads;
    }
}
