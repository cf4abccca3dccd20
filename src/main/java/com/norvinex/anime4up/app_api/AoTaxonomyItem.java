package com.norvinex.anime4up.app_api;

/**
 * A genre, status or type: its id filters AoTaxonomy, its name labels the button.
 */
public class AoTaxonomyItem
{
    private final int id;
    private final String name;

    public AoTaxonomyItem(int id,
                          String name)
    {
        this.id = id;
        this.name = name;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
