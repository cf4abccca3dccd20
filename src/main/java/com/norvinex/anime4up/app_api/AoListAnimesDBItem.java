/*
 * Immutable row of the bookmarks list, with every field final and set once in the constructor. The
 * id and slug identify the anime. The bookmark tests read a row's text as title, type, status and
 * year, for example Quiet Harbor, TV, Completed and 2019.
 */
package com.norvinex.anime4up.app_api;

/**
 * One bookmarked anime. type, status and released are shown as they are, so they stay text.
 */
public class AoListAnimesDBItem
{
    private final int id;
    private final String slug, title, poster, type, status, released;

    public AoListAnimesDBItem(int id,
                              String slug,
                              String title,
                              String poster,
                              String type,
                              String status,
                              String released)
    {
        this.id = id;
        this.slug = slug;
        this.title = title;
        this.poster = poster;
        this.type = type;
        this.status = status;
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

    public String getType()
    {
        return type;
    }

    public String getStatus()
    {
        return status;
    }

    public String getReleased()
    {
        return released;
    }
}
