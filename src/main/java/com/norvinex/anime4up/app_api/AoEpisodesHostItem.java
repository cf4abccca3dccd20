package com.norvinex.anime4up.app_api;

/**
 * One host of an episode. An external host's link is a page that LowCostVideo resolves into
 * qualities; any other link plays as it is.
 */
public class AoEpisodesHostItem
{
    private final String name, link;
    private final boolean external;

    public AoEpisodesHostItem(String name,
                              String link,
                              boolean external)
    {
        this.name = name;
        this.link = link;
        this.external = external;
    }

    public String getName()
    {
        return name;
    }

    public String getLink()
    {
        return link;
    }

    public boolean getExternal()
    {
        return external;
    }
}
