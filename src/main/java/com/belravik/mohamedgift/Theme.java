/*
 * The app's four typefaces, taken from the fonts the system has: display for titles, body for
 * running text, bold for buttons and labels, serif for phrases and lyrics.
 */
package com.belravik.mohamedgift;

import android.content.Context;
import android.graphics.Typeface;

/** الخطوط. */
final class Theme {

    private static Typeface display, body, bold, serif;

    private Theme() {}

    static void init(Context c) {
        display = Typeface.create("serif", Typeface.BOLD);
        body = Typeface.create("sans-serif", Typeface.NORMAL);
        bold = Typeface.create("sans-serif", Typeface.BOLD);
        serif = Typeface.create("serif", Typeface.NORMAL);
    }

    static Typeface display() { return display; }

    static Typeface body() { return body; }

    static Typeface bold() { return bold; }

    static Typeface serif() { return serif; }
}
