/*
 * Immutable holder of the bookmark_list reply: a status code and the bookmarked anime as
 * AoListAnimesDBItem rows, read through the two getters.
 */
package com.norvinex.anime4up.app_api;

import java.util.List;

/**
 * Response of bookmark_list: the user's bookmarked anime.
 */
public class AoListAnimesDBAll
{
    private final int status;
    private final List<AoListAnimesDBItem> data;

    public AoListAnimesDBAll(int status,
                             List<AoListAnimesDBItem> data)
    {
        this.status = status;
        this.data = data;
    }

    public int getStatus()
    {
        return status;
    }

    public List<AoListAnimesDBItem> getData()
    {
        return data;
    }
}
