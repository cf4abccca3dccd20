/*
 * Describes one search hit by poster, title, slug and release value, all as strings, unlike the
 * detail item, whose released is an int. Gson fills the fields from same-named keys.
 */
package com.norvinex.anime4up.app_api;

public class AoSearchItem 
{
    
    private final String poster,title,slug,released;

    public AoSearchItem(String poster,
                        String title,
                        String slug,
                        String released)
    {
        this.poster = poster;
        this.title = title;
        this.slug = slug;
        this.released = released;
    }

    public String getPoster()
    {
        return poster;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSlug()
    {
        return slug;
    }

    public String getReleased()
    {
        return released;
    }
}
