/*
 * Shows a card with a random phrase. Each button press flips the card to a new random phrase and
 * updates a line counting how many presses there have been. `build` creates the views, and the
 * click listener drives both `flip` and the counter text.
 */
package com.belravik.mohamedgift;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/** قسم صندوق الكلام: كارت بعبارة عشوائية بيتقلب لعبارة جديدة مع كل ضغطة. */
class PhrasesSection extends Section {

    private TextView phrase;
    private TextView counter;
    /**
     * Counts button presses only; the phrase shown on first build is not counted.
     */
    private int shown;

    PhrasesSection(MainActivity act) { super(act); }

    @Override protected View build() {
        LinearLayout root = Ui.column(act);
        root.setBackgroundColor(0xFF07070A);
        root.addView(Ui.topBar(act, "صندوق الكلام", new Runnable() {
            @Override public void run() { act.pop(); }
        }, null, null));

        LinearLayout body = Ui.column(act);
        body.setGravity(Gravity.CENTER);
        int pad = Ui.dp(act, 22);
        body.setPadding(pad, pad, pad, pad);

        // الكارت
        LinearLayout card = Ui.column(act);
        card.setGravity(Gravity.CENTER);
        int cp = Ui.dp(act, 26);
        card.setPadding(cp, cp, cp, cp);
        card.setMinimumHeight(Ui.dp(act, 240));
        card.setBackground(Ui.vgrad(0xFF1C1C25, 0xFF0F0F14, Ui.dp(act, 24), Ui.dp(act, 1), 0x66D4AF37));

        TextView icon = Ui.text(act, "🌟", 30, 0xFFD4AF37, Theme.body());
        icon.setGravity(Gravity.CENTER);
        card.addView(icon);

        // The first phrase is chosen at random while the screen is built, so it can differ each
        // time.
        phrase = Ui.text(act, Phrases.random(), 19, 0xFFF6F2E9, Theme.serif());
        phrase.setGravity(Gravity.CENTER);
        phrase.setLineSpacing(Ui.dp(act, 6), 1);
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        pp.topMargin = Ui.dp(act, 16);
        card.addView(phrase, pp);

        body.addView(card, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        Ui.fadeUp(card, 60);

        TextView btn = Ui.goldButton(act, "عبارة تانية ✨");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Incremented before the text is updated, so the first press shows 1.
                shown++;
                // The next phrase can repeat the current one, since every pick is independent.
                flip(card, phrase, Phrases.random());
                if (counter != null) counter.setText("فتحت " + shown + " عبارة");
            }
        });
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        bp.topMargin = Ui.dp(act, 24);
        bp.gravity = Gravity.CENTER_HORIZONTAL;
        body.addView(btn, bp);

        counter = Ui.text(act, "", 12, 0xFF807A6E, Theme.body());
        counter.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams cc = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        cc.topMargin = Ui.dp(act, 14);
        body.addView(counter, cc);

        root.addView(body, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * Turns the card edge-on (90°) over 150 ms and swaps the text while it is invisible. It then
     * jumps to -90° and turns back to 0°, so the new text appears to come from the back of the
     * card; the full flip takes 300 ms.
     */
    private void flip(final View card, final TextView t, final String next) {
        card.animate().rotationY(90).setDuration(150).withEndAction(new Runnable() {
            @Override public void run() {
                t.setText(next);
                card.setRotationY(-90);
                card.animate().rotationY(0).setDuration(150).start();
            }
        }).start();
    }
}
