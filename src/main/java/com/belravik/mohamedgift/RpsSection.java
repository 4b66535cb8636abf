/*
 * Plays rock-paper-scissors against a random computer move and keeps a running score. build lays
 * out the computer's move, a result line, the score line and three move buttons, each calling play
 * with its index. play draws the computer move, decides the round and updates the labels. From the
 * fifth round on it also shows a closing alert. The fields you, cpu and rounds persist across taps
 * until the top-bar action calls reset.
 */
package com.belravik.mohamedgift;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/** حجرة ورقة مقص vs الكمبيوتر. */
class RpsSection extends Section {
    /**
     * MOVES and NAMES are parallel arrays, indexed 0, 1, 2 by the same move number that play
     * receives and that rnd.nextInt(3) returns.
     */
    private static final String[] MOVES = {"✊", "✋", "✌️"};
    private static final String[] NAMES = {"حجرة", "ورقة", "مقص"};
    private final Random rnd = new Random();
    private int you, cpu, rounds;
    private TextView result, scoreView, cpuView;

    RpsSection(MainActivity a) { super(a); }

    @Override protected View build() {
        LinearLayout root = Ui.column(act);
        root.setBackgroundColor(0xFF07070A);
        root.addView(Ui.topBar(act, "حجرة ورقة مقص", new Runnable() { public void run() { act.pop(); } },
                "من جديد", new Runnable() { public void run() { reset(); } }));

        LinearLayout body = Ui.column(act);
        body.setGravity(Gravity.CENTER);
        int p = Ui.dp(act, 20);
        body.setPadding(p, p, p, p);

        cpuView = Ui.text(act, "🤖", 56, 0xFFF6F2E9, Theme.body());
        cpuView.setGravity(Gravity.CENTER);
        body.addView(cpuView);

        result = Ui.text(act, "اختار حركتك 👇", 16, 0xFFB9B2A4, Theme.serif());
        result.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lr = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lr.topMargin = Ui.dp(act, 16);
        body.addView(result, lr);

        scoreView = Ui.text(act, "أنت 0 — 0 الكمبيوتر", 15, 0xFFD4AF37, Theme.bold());
        scoreView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        ls.topMargin = Ui.dp(act, 10);
        body.addView(scoreView, ls);

        LinearLayout btns = Ui.row(act);
        btns.setGravity(Gravity.CENTER);
        for (int i = 0; i < 3; i++) {
            final int move = i;
            TextView b = Ui.text(act, MOVES[i], 30, 0xFFF6F2E9, Theme.body());
            b.setGravity(Gravity.CENTER);
            b.setBackground(Ui.vgrad(0xFF22222C, 0xFF15151B, Ui.dp(act, 18), Ui.dp(act, 1), 0x66D4AF37));
            b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { play(move); } });
            Ui.press(b);
            LinearLayout.LayoutParams lb = new LinearLayout.LayoutParams(Ui.dp(act, 76), Ui.dp(act, 76));
            lb.leftMargin = Ui.dp(act, 7); lb.rightMargin = Ui.dp(act, 7);
            btns.addView(b, lb);
        }
        LinearLayout.LayoutParams lbs = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lbs.topMargin = Ui.dp(act, 24);
        body.addView(btns, lbs);

        root.addView(body, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        return root;
    }

    private void play(int me) {
        int com = rnd.nextInt(3);
        cpuView.setText(MOVES[com]);
        // Resetting alpha to 0 and animating back to 1 over 200 ms makes the new computer move
        // fade in even when it repeats the previous one.
        cpuView.setAlpha(0f);
        cpuView.animate().alpha(1f).setDuration(200).start();
        rounds++;

        String out;
        if (me == com) out = "تعادل 🤝";
        else if ((me == 0 && com == 2) || (me == 1 && com == 0) || (me == 2 && com == 1)) {
            you++;
            out = "كسبت الجولة! " + NAMES[me] + " تغلب " + NAMES[com] + " 👑";
        } else {
            cpu++;
            out = "الكمبيوتر كسب الجولة 😅 " + NAMES[com] + " تغلب " + NAMES[me];
        }
        result.setText(out);
        scoreView.setText("أنت " + you + " — " + cpu + " الكمبيوتر");

        // rounds is not cleared here, so the alert appears on round five and again on every later
        // round until reset clears the counters.
        if (rounds >= 5) {
            String end;
            if (you > cpu) end = "كسبتني يا سامي 👑 أنت الأسرع.";
            else if (you == cpu) end = "تعادل… نلعب تاني؟ 🤝";
            else end = "أنا كسبت المرة دي 😎 نلعب تاني؟";
            Ui.alert(act, "النتيجة", end + "\n— كريم");
        }
    }

    private void reset() {
        // Restores the same texts build sets initially, so the screen looks unplayed.
        you = 0; cpu = 0; rounds = 0;
        result.setText("اختار حركتك 👇");
        scoreView.setText("أنت 0 — 0 الكمبيوتر");
        cpuView.setText("🤖");
    }
}
