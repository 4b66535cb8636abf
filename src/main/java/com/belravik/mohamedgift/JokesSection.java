/*
 * Builds a scrollable screen that lists every entry of Content.JOKES as a numbered card. A top bar
 * leads the screen: its first action pops this section off MainActivity's stack, and its second
 * action shows one entry picked at random in an alert. Both the list and randomJoke index the same
 * array, so they always agree on its length.
 */
package com.belravik.mohamedgift;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Random;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/** قسم الضحك — نكت ومواقف جاهزة. */
class JokesSection extends Section {

    /**
     * Kept for the section's lifetime so repeated taps reuse one generator. randomJoke needs JOKES
     * to be non-empty, because nextInt(0) throws.
     */
    private final Random rnd = new Random();

    JokesSection(MainActivity a) { super(a); }

    @Override protected View build() {
        LinearLayout root = Ui.column(act);
        root.setBackgroundColor(0xFF07080A);

        root.addView(Ui.topBar(act, "قسم الضحك", new Runnable() { public void run() { act.pop(); } },
                "ضحّكني", new Runnable() { public void run() { randomJoke(); } }));

        ScrollView sv = new ScrollView(act);
        LinearLayout col = Ui.column(act);
        int hp = Ui.dp(act, 16);
        col.setPadding(hp, Ui.dp(act, 4), hp, Ui.dp(act, 26));

        TextView intro = Ui.text(act, "نكت ومواقف بتفكرني بيك \uD83D\uDE02", 14f, 0xFFB9B2A4, Theme.body());
        intro.setGravity(Gravity.CENTER);
        col.addView(intro);

        // One card per entry. The badge shows i + 1, so the first joke reads 1. The delay passed
        // to Ui.fadeUp grows by 30 ms per row: row index 3 gets 30 + 90 = 120 ms.
        for (int i = 0; i < Content.JOKES.length; i++) {
            LinearLayout jr = Ui.row(act);
            jr.setGravity(Gravity.TOP);
            int p = Ui.dp(act, 15);
            jr.setPadding(p, p, p, p);
            jr.setBackground(Ui.vgrad(
                    0xFF191921, 0xFF101015, Ui.dp(act, 18), Ui.dp(act, 1), 0x2ED4AF37));
            TextView num = Ui.text(act, String.valueOf(i + 1), 12f, 0xFFD4AF37, Theme.bold());
            num.setGravity(Gravity.CENTER);
            num.setBackground(Ui.circle(0x1FD4AF37, Ui.dp(act, 1), 0x44D4AF37));
            jr.addView(num, new LinearLayout.LayoutParams(Ui.dp(act, 26), Ui.dp(act, 26)));
            TextView jt = Ui.text(act, Content.JOKES[i], 14f, 0xFFF6F2E9, Theme.body());
            // Width 0 with weight 1 gives the text all the row width left after the fixed 26dp
            // badge. The height wraps, so the card grows with long jokes.
            LinearLayout.LayoutParams jp = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f);
            jp.rightMargin = Ui.dp(act, 12);
            jr.addView(jt, jp);
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            rp.topMargin = Ui.dp(act, 10);
            col.addView(jr, rp);
            Ui.fadeUp(jr, 30L + i * 30L);
        }
        sv.addView(col);
        // Height 0 with weight 1 makes the scroll view take all the vertical space below the top
        // bar.
        root.addView(sv, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        return root;
    }

    private void randomJoke() {
        String j = Content.JOKES[rnd.nextInt(Content.JOKES.length)];
        Ui.alert(act, "\uD83D\uDE02", j);
    }
}
