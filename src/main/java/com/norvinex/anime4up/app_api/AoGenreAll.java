/*
 * Immutable holder of a status code and the whole genre list as AoTaxonomyItem. Both fields are
 * final, set only through the constructor and read through the two getters.
 */
package com.norvinex.anime4up.app_api;

import java.util.List;

/**
 * Response of list_genres: every genre at once, unpaged.
 */
public class AoGenreAll
{
    private final int status;
    private final List<AoTaxonomyItem> data;

    public AoGenreAll(int status,
                      List<AoTaxonomyItem> data)
    {
        this.status = status;
        this.data = data;
    }

    public int getStatus()
    {
        return status;
    }

    public List<AoTaxonomyItem> getData()
    {
        return data;
    }
}
