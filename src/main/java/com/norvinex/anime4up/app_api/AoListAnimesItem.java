/*
 * Immutable card data for the anime lists, set once through the constructor. The id and slug
 * identify the anime, and title, poster and released are the values the card displays.
 */
package com.norvinex.anime4up.app_api;

/**
 * One anime card of the list_* and animes_by_* endpoints. released stays text, as in AoSearchItem.
 */
public class AoListAnimesItem
{
    private final int id;
    private final String slug, title, poster, released;

    public AoListAnimesItem(int id,
                            String slug,
                            String title,
                            String poster,
                            String released)
    {
        this.id = id;
        this.slug = slug;
        this.title = title;
        this.poster = poster;
        this.released = released;
    }

    public int getId()
    {
        return id;
    }

    public String getSlug()
    {
        return slug;
    }

    public String getTitle()
    {
        return title;
    }

    public String getPoster()
    {
        return poster;
    }

    public String getReleased()
    {
        return released;
    }
}
