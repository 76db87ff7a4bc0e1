// Stand-in for the maker's font manager (com.rokejits.android.tool.font.FontManager): typefaces by
// family name, from the fonts that the system has.
package com.rokejits.android.tool.font;

import android.graphics.Typeface;

public class FontManager {
    private static final FontManager INSTANCE = new FontManager();

    public static FontManager getInstance() {
        return INSTANCE;
    }

    public Typeface getTypeface(String name) {
        return Typeface.create(name, Typeface.NORMAL);
    }
}
