/*
 * Holds one page of any list endpoint's reply: a status, the page number, a single ad object
 * rather than a list, and the items. Gson fills the fields by name, and the getters return them as
 * stored.
 */
package com.norvinex.anime4up.app_api;

import java.util.List;

public class AoListAnimesAll
{
    private final int status;
    private final int page;
    private final AoAdItem ad;
    private final List<AoListAnimesItem> data;

    public AoListAnimesAll(int status,
                           int page,
                           AoAdItem ad,
                           List<AoListAnimesItem> data)
    {
        this.status = status;
        this.page = page;
        this.ad = ad;
        this.data = data;
    }



    public int getStatus()
    {
        return status;
    }

    public int getPage()
    {
        return page;
    }

    public AoAdItem getAd()
    {
        return ad;
    }

    public List<AoListAnimesItem> getData()
    {
        return data;
    }
}
