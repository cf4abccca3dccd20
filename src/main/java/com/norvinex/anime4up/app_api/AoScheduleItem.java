/*
 * Immutable title and poster for one schedule entry. It carries no id or slug, so it holds nothing
 * that could open the anime's details.
 */
package com.norvinex.anime4up.app_api;

/**
 * One anime airing on the requested day.
 */
public class AoScheduleItem
{
    private final String title, poster;

    public AoScheduleItem(String title,
                          String poster)
    {
        this.title = title;
        this.poster = poster;
    }

    public String getTitle()
    {
        return title;
    }

    public String getPoster()
    {
        return poster;
    }
}
