package com.norvinex.anime4up.app_api;

/**
 * Response of login: status 200 when the email and password match.
 */
public class AoLoginAll
{
    private final int status;

    public AoLoginAll(int status)
    {
        this.status = status;
    }

    public int getStatus()
    {
        return status;
    }
}
