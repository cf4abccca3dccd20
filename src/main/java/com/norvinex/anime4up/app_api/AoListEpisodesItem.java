/*
 * Pairs an episode's number, kept as text, with its slug. Gson fills both from the ep_number and
 * ep_slug keys.
 */
package com.norvinex.anime4up.app_api;

public class AoListEpisodesItem
{
    private final String ep_number, ep_slug;

    public AoListEpisodesItem(String ep_number,
                              String ep_slug)
    {
        this.ep_number = ep_number;
        this.ep_slug = ep_slug;
    }

    public String getEp_number()
    {
        return ep_number;
    }

    public String getEp_slug()
    {
        return ep_slug;
    }
}
