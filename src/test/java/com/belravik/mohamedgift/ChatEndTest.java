/*
 * Drives the chat and closing screens through the real home screen, using the App helpers to tap
 * by visible text. The chat test types messages on both sides and a blank one, reads the bubble
 * list back as text, then restarts the activity to show that the messages come from the store and
 * not from the views. The closing test compares the shown phrase with Phrases.daily and checks
 * that the top bar's arrow returns home.
 */
package com.belravik.mohamedgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatEndTest {

    /**
     * Fills the first EditText of the visible section, which is the chat's message field, then
     * taps the send button by its label.
     */
    private static void write(MainActivity a, String text) {
        App.all(App.top(a), EditText.class).get(0).setText(text);
        App.tap(a, "ابعت");
    }

    /** Each bubble as "side:text", oldest first. */
    private static String bubbles(MainActivity a) {
        // The ScrollView's only child is the bubble column. Each bubble is written as side name, a
        // colon and the text, followed by "<" for START gravity (my side) or ">" for END.
        ViewGroup list = (ViewGroup) App.all(App.top(a), ScrollView.class).get(0).getChildAt(0);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View bubble = list.getChildAt(i);
            int gravity = ((LinearLayout.LayoutParams) bubble.getLayoutParams()).gravity;
            java.util.List<TextView> lines = App.all(bubble, TextView.class);
            // Within each bubble, the first TextView is the writer's name and the second the
            // message; the time line is left out so the result does not depend on the clock.
            b.append(lines.get(0).getText()).append(':').append(lines.get(1).getText()).append(gravity == android.view.Gravity.START ? "<" : ">").append(' ');
        }
        return b.toString().trim();
    }

    @Test public void chatKeepsMessagesFromBothSidesAndIgnoresABlankOne() {
        ActivityController<MainActivity> c = App.start();
        MainActivity a = c.get();
        App.tap(a, "شات بينك وبين سامر");
        assertNotNull(App.find(App.top(a), "لسه مفيش رسايل"));
        write(a, " وحشتني ");
        for (TextView chip : App.all(App.top(a), TextView.class))
            if (chip.hasOnClickListeners() && chip.getText().toString().equals("أنا")) chip.performClick();
        // An all-space message trims to empty and is not sent, so no bubble should appear for it.
        write(a, "   ");
        write(a, "وانت كمان");
        assertEquals("أنا:وحشتني< سامر:وانت كمان>", bubbles(a));

        // Destroying the activity and starting a new one means the bubbles must be read back from
        // the database.
        c.pause().stop().destroy();
        MainActivity b = App.start().get();
        App.tap(b, "شات بينك وبين سامر");
        assertEquals("أنا:وحشتني< سامر:وانت كمان>", bubbles(b));
    }

    @Test public void lastWordShowsTodaysPhraseAndBackReturnsHome() {
        MainActivity a = App.start().get();
        App.tap(a, "آخر كلمة لك");
        // The test reads the same daily phrase the section shows, so it passes whatever phrase the
        // day gives.
        assertNotNull(App.find(App.top(a), Phrases.daily(a)));
        // The top bar's back control shows "→", and tapping it pops back to home.
        App.tap(a, "→");
        assertNotNull(App.find(App.top(a), "عالم ذكرياتنا"));
    }
}
