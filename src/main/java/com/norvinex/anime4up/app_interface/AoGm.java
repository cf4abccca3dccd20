package com.norvinex.anime4up.app_interface;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Vertical grid with the given number of columns, used by the anime lists.
 */
public class AoGm extends GridLayoutManager {
    public AoGm(Context context, int spanCount) {
        super(context, spanCount);
    }
}
