package com.calroro.csongs.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's text faces by index, all taken from the platform: 1 light, 2 regular (body text),
 * 3 medium (titles), 5 black (display). Any other index gives the default face.
 */
public class PFonts {

    private static PFonts instance;

    private final Typeface[] fonts = new Typeface[6];

    private PFonts() {
        fonts[1] = Typeface.create("sans-serif-light", Typeface.NORMAL);
        fonts[2] = Typeface.create("sans-serif", Typeface.NORMAL);
        fonts[3] = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        fonts[5] = Typeface.create("sans-serif-black", Typeface.NORMAL);
    }

    public static synchronized PFonts getInstance(Context context) {
        if (instance == null) {
            instance = new PFonts();
        }
        return instance;
    }

    public Typeface getFont(int index) {
        if (index >= 0 && index < fonts.length && fonts[index] != null) {
            return fonts[index];
        }
        return Typeface.DEFAULT;
    }
}
