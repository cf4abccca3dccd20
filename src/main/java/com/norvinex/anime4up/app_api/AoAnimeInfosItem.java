/*
 * Carries one anime's details decoded from the detail reply's data object, with every value final
 * and read through plain getters. Gson matches JSON keys to the field names exactly, so
 * other_names reads a key with the underscore. A key missing from the JSON leaves its field at 0
 * or null. Status and type are each a taxonomy object, and genres is a list of them.
 */
package com.norvinex.anime4up.app_api;

import java.util.List;

public class AoAnimeInfosItem
{
    /**
     * released is held as an int here, while AoSearchItem keeps its released as text.
     */
    private final int id, released;
    private final String slug, title, poster, story, other_names;
    private final AoTaxonomyItem status, type;
    private final List<AoTaxonomyItem> genres;

    public AoAnimeInfosItem(int id,
                            int released,
                            String slug,
                            String title,
                            String poster,
                            String story,
                            String other_names,
                            AoTaxonomyItem status,
                            AoTaxonomyItem type,
                            List<AoTaxonomyItem> genres)
    {
        this.id = id;
        this.released = released;
        this.slug = slug;
        this.title = title;
        this.poster = poster;
        this.story = story;
        this.other_names = other_names;
        this.status = status;
        this.type = type;
        this.genres = genres;
    }


    public int getId()
    {
        return id;
    }

    public int getReleased()
    {
        return released;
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

    public String getStory()
    {
        return story;
    }

    public String getOther_names()
    {
        return other_names;
    }

    public AoTaxonomyItem getStatus()
    {
        return status;
    }

    public AoTaxonomyItem getType()
    {
        return type;
    }

    public List<AoTaxonomyItem> getGenres()
    {
        return genres;
    }
}
