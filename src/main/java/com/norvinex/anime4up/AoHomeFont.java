package com.norvinex.anime4up;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static defaults (for example "SERIF") with a font from the assets,
 * so every view that uses that default draws with the app's font.
 */
public class AoHomeFont {
    public static void overrideFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, regular);
        } catch (Exception e) {
            Log.e("AoHomeFont", "Can not set " + staticTypefaceFieldName + " to " + fontAssetName, e);
        }
    }
}
