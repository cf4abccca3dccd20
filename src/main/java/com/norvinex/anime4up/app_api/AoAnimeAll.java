/*
 * Holds the reply to the anime detail request. Gson fills status, ad and data from JSON keys of
 * the same names, and the getters only return them, with no checks.
 */
package com.norvinex.anime4up.app_api;

import java.util.List;

public class AoAnimeAll
{
    private final int status;
    private final List<AoAdItem> ad;
    private final AoAnimeInfosItem data;

    public AoAnimeAll(int status,
                      List<AoAdItem> ad,
                      AoAnimeInfosItem data)
    {
        this.status = status;
        this.ad = ad;
        this.data = data;
    }

    public int getStatus()
    {
        return status;
    }

    public List<AoAdItem> getAd()
    {
        return ad;
    }

    public AoAnimeInfosItem getData()
    {
        return data;
    }
}
