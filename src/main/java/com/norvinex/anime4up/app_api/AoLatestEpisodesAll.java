/*
 * Holds one page of the latest-episodes reply: status, the page number and its episode items. Gson
 * fills the fields by name, and the getters return them unchanged.
 */
package com.norvinex.anime4up.app_api;

import java.util.List;

public class AoLatestEpisodesAll
{
    private final int status, page;
    private final List<AoLatestEpisodesItem> data;

    public AoLatestEpisodesAll(int status,
                               int page,
                               List<AoLatestEpisodesItem> data)
    {
        this.status = status;
        this.page = page;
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

    public List<AoLatestEpisodesItem> getData()
    {
        return data;
    }
}
