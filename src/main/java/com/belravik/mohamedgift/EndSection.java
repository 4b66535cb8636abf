/*
 * The closing screen pushed from home's "آخر كلمة لك": today's phrase from Phrases.daily, large
 * and centred under a top bar whose back pops it.
 */
package com.belravik.mohamedgift;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/** آخر كلمة لك — عبارة اليوم. */
class EndSection extends Section {

    EndSection(MainActivity a) { super(a); }

    @Override protected View build() {
        LinearLayout root = Ui.column(act);
        root.setBackgroundColor(0xFF07070A);
        root.addView(Ui.topBar(act, "آخر كلمة لك", new Runnable() { public void run() { act.pop(); } }, null, null));

        LinearLayout body = Ui.column(act);
        body.setGravity(Gravity.CENTER);
        int p = Ui.dp(act, 26);
        body.setPadding(p, p, p, p);
        TextView phrase = Ui.text(act, Phrases.daily(act), 24, 0xFFF7E39B, Theme.serif());
        phrase.setGravity(Gravity.CENTER);
        phrase.setLineSpacing(Ui.dp(act, 8), 1f);
        body.addView(phrase, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        TextView from = Ui.text(act, "— كريم ❤️", 14, 0xFFD4AF37, Theme.bold());
        from.setGravity(Gravity.CENTER);
        from.setPadding(0, Ui.dp(act, 18), 0, 0);
        body.addView(from);
        Ui.fadeUp(phrase, 80);
        root.addView(body, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        return root;
    }
}
