/*
 * Holds the reply listing an anime's episodes: a status, one ad object and the episode items. Gson
 * fills the fields by their names, and the getters only return them.
 */
package com.norvinex.anime4up.app_api;

import java.util.List;

public class AoListEpisodesAll
{
    private final int status;
    private final AoAdItem ad;
    private final List<AoListEpisodesItem> data;

    public AoListEpisodesAll(int status,
                             AoAdItem ad,
                             List<AoListEpisodesItem> data)
    {
        this.status = status;
        this.ad = ad;
        this.data = data;
    }

    public int getStatus()
    {
        return status;
    }

    public AoAdItem getAd()
    {
        return ad;
    }

    public List<AoListEpisodesItem> getData()
    {
        return data;
    }
}
