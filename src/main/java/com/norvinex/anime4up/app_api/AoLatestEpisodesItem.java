/*
 * Describes one recently added episode together with its parent anime, which is referenced by both
 * anime_id and anime_slug. Gson fills the fields from same-named JSON keys.
 */
package com.norvinex.anime4up.app_api;

public class AoLatestEpisodesItem
{
    private final int id, anime_id;
    /**
     * genres and ep_number arrive as text, so episode numbers compare as strings unless parsed.
     * slug is the episode's and anime_slug is the anime's.
     */
    private final String slug, anime_slug, title, poster, genres, ep_number;

    /**
     * Parameters put slug before anime_id, unlike the field declarations, so positional calls must
     * follow this order.
     */
    public AoLatestEpisodesItem(int id,
                                String slug,
                                int anime_id,
                                String anime_slug,
                                String title,
                                String poster,
                                String genres,
                                String ep_number)
    {
        this.id = id;
        this.slug = slug;
        this.anime_id = anime_id;
        this.anime_slug = anime_slug;
        this.title = title;
        this.poster = poster;
        this.genres = genres;
        this.ep_number = ep_number;
    }

    public int getId()
    {
        return id;
    }

    public String getSlug()
    {
        return slug;
    }

    public int getAnime_id()
    {
        return anime_id;
    }

    public String getAnime_slug()
    {
        return anime_slug;
    }

    public String getTitle()
    {
        return title;
    }

    public String getPoster()
    {
        return poster;
    }

    public String getGenres()
    {
        return genres;
    }

    public String getEp_number()
    {
        return ep_number;
    }
}
