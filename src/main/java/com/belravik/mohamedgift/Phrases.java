/*
 * Picks display phrases from `Content.PHRASES`: either a uniformly random one, or one taken from
 * today's calendar values.
 */
package com.belravik.mohamedgift;

import android.content.Context;

import java.util.Calendar;
import java.util.Random;

/** العبارات: عبارة عشوائية + عبارة اليوم (نفس العبارة طول اليوم). */
final class Phrases {

    private static final Random RND = new Random();

    private Phrases() {}

    /** عبارة عشوائية جديدة. */
    static String random() {
        return Content.PHRASES[RND.nextInt(Content.PHRASES.length)];
    }

    /** عبارة اليوم (ثابتة طول اليوم وبتتغير من يوم ليوم). */
    static String daily(Context c) {
        Calendar cal = Calendar.getInstance();
        // The sum stays fixed for the whole day, so every call that day returns the same phrase.
        int day = cal.get(Calendar.DAY_OF_YEAR) + cal.get(Calendar.YEAR);
        return Content.PHRASES[Math.abs(day) % Content.PHRASES.length];
    }
}
