package com.norvinex.anime4up.app_interface;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical list, used by the genre and episode lists.
 */
public class AoLm extends LinearLayoutManager {
    public AoLm(Context context) {
        super(context);
    }
}
