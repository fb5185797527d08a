package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Process-wide cache keyed by asset name, so each font file is read from assets at most once.
 */
public class FontCache {

    // Holds a list of already retrieved and verified typefaces
    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

    /**
     * Loads typeface from the assets
     *
     * @param name    name of the typeface asset file
     * @param context reference to the application context
     * @return a Typeface object representing the given type (e.g., "Arial")
     */
    public static Typeface getTypeface(String name, Context context) {
        Typeface typeface = fontCache.get(name); // get cached typeface if available

        if (typeface == null) {
            try {
                // On failure the method returns null and caches nothing, so a later call tries the
                // asset again.
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return null;
            }

            // cache the loaded typeface
            fontCache.put(name, typeface);
        }

        return typeface;
    }
}
