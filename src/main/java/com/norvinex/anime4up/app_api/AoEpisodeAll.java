/*
 * Holds the reply to the episode request: a status code, ads, and the episode's host entries in
 * data. Gson matches JSON keys to these field names, and the getters return the stored references.
 */
package com.norvinex.anime4up.app_api;

import java.util.List;

public class AoEpisodeAll
{
    private final int status;
    private final List<AoAdItem> ads;
    private final List<AoEpisodesHostItem> data;

    public AoEpisodeAll(int status,
                        List<AoAdItem> ads,
                        List<AoEpisodesHostItem> data)
    {
        this.status = status;
        this.ads = ads;
        this.data = data;
    }

    public int getStatus()
    {
        return status;
    }

    public List<AoAdItem> getAds()
    {
        return ads;
    }

    public List<AoEpisodesHostItem> getData()
    {
        return data;
    }
}
