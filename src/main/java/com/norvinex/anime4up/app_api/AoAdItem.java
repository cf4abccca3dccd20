package com.norvinex.anime4up.app_api;

/**
 * One ad setting: name is the preference key it is stored under, active 1 turns it on, and value
 * is the placement id.
 */
public class AoAdItem
{
    private final String name, value;
    private final int active;

    public AoAdItem(String name,
                    int active,
                    String value)
    {
        this.name = name;
        this.active = active;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public int getActive()
    {
        return active;
    }

    public String getValue()
    {
        return value;
    }
}
