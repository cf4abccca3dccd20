/*
 * Holds one page of search results with the current and total page counts, which a caller can
 * compare to tell whether another page exists. Gson fills the fields from same-named keys,
 * current_page and total_pages included.
 */
package com.norvinex.anime4up.app_api;

import java.util.List;

public class AoSearchAll 
{
    
    private final int status;
    private final int current_page,total_pages;
    private final List<AoSearchItem> data;

    public AoSearchAll(int status,
                       int current_page,
                       int total_pages,
                       List<AoSearchItem> data)
    {
        this.status = status;
        this.current_page = current_page;
        this.total_pages = total_pages;
        this.data = data;
    }

    public int getStatus()
    {
        return status;
    }

    public int getCurrent_page()
    {
        return current_page;
    }

    public int getTotal_pages()
    {
        return total_pages;
    }

    public List<AoSearchItem> getData()
    {
        return data;
    }
}
