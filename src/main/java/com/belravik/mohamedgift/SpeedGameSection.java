/*
 * Runs a timed tapping game in which a crown target jumps to a random spot inside a framed area
 * after every counted tap. start zeroes the score, sets the deadline endAt and begins the tick
 * loop on the handler. tick refreshes the countdown every 100 ms until the deadline passes, then
 * calls finish, which hides the target and saves a new best score under "speed_best". onDestroy
 * stops the loop by clearing running and the handler's queue.
 */
package com.belravik.mohamedgift;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * "مين أسرع" — tap the crown as many times as possible within {@link #SECONDS} seconds;
 * the best score is kept in the store.
 */
class SpeedGameSection extends Section {
    private static final int SECONDS = 20;

    private final Handler handler = new Handler();
    private final Random rnd = new Random();
    private int score;
    private long endAt;
    private boolean running;
    private FrameLayout area;
    private TextView target, scoreView, timeView;

    SpeedGameSection(MainActivity a) { super(a); }

    @Override protected View build() {
        LinearLayout root = Ui.column(act);
        root.setBackgroundColor(0xFF07070A);
        root.addView(Ui.topBar(act, "مين أسرع", new Runnable() { public void run() { act.pop(); } },
                "من جديد", new Runnable() { public void run() { start(); } }));

        LinearLayout topInfo = Ui.row(act);
        topInfo.setPadding(Ui.dp(act, 16), 0, Ui.dp(act, 16), Ui.dp(act, 8));
        scoreView = Ui.text(act, "النقط: 0", 15, 0xFFD4AF37, Theme.bold());
        topInfo.addView(scoreView, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        timeView = Ui.text(act, "٢٠", 15, 0xFFB9B2A4, Theme.bold());
        timeView.setGravity(Gravity.END);
        topInfo.addView(timeView);
        root.addView(topInfo);

        area = new FrameLayout(act);
        area.setBackground(Ui.round(0xFF0D0D12, Ui.dp(act, 18), Ui.dp(act, 1), 0x22D4AF37));
        LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f);
        la.leftMargin = Ui.dp(act, 14); la.rightMargin = Ui.dp(act, 14);
        la.bottomMargin = Ui.dp(act, 18);
        root.addView(area, la);

        target = Ui.text(act, "👑", 26, 0xFFF7E39B, Theme.body());
        target.setGravity(Gravity.CENTER);
        target.setBackground(Ui.circle(0xFF241C10, Ui.dp(act, 2), 0xCCD4AF37));
        FrameLayout.LayoutParams lt = new FrameLayout.LayoutParams(Ui.dp(act, 66), Ui.dp(act, 66));
        area.addView(target, lt);
        target.setVisibility(View.GONE);

        target.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps after finish are ignored because running gates the scoring.
                if (!running) return;
                score++;
                scoreView.setText("النقط: " + score);
                move();
            }
        });

        // start when laid out
        area.post(new Runnable() { public void run() { start(); } });
        return root;
    }

    private void start() {
        score = 0;
        running = true;
        scoreView.setText("النقط: 0");
        endAt = System.currentTimeMillis() + SECONDS * 1000L;
        target.setVisibility(View.VISIBLE);
        move();
        handler.post(tick);
    }

    private void move() {
        int w = area.getWidth(), h = area.getHeight();
        int s = Ui.dp(act, 66);
        // Before layout, or when the area is no larger than the 66 dp target, there is no room to
        // place it, so the target keeps its position. The check also keeps nextInt's bound above
        // zero.
        if (w <= s || h <= s) return;
        target.setTranslationX(rnd.nextInt(w - s));
        target.setTranslationY(rnd.nextInt(h - s));
    }

    private final Runnable tick = new Runnable() {
        public void run() {
            if (!running) return;
            long left = endAt - System.currentTimeMillis();
            if (left <= 0) {
                finish();
                return;
            }
            // Rounds the seconds up: 19950 ms left shows 20 and 950 ms shows 1, so the zero
            // display is set only by finish.
            timeView.setText(String.valueOf((left + 999) / 1000));
            handler.postDelayed(this, 100);
        }
    };

    private void finish() {
        running = false;
        target.setVisibility(View.GONE);
        timeView.setText("٠");
        int best = store.getInt("speed_best", 0);
        // The stored best is written only when beaten; on a tie the stored value stays.
        if (score > best) { best = score; store.putInt("speed_best", score); }
        Ui.alert(act, "خلصت ⚡", "جبت " + score + " نقطة في " + SECONDS
                + " ثانية.\nأحسن نتيجة: " + best + "\n— كريم");
    }

    @Override public void onDestroy() { running = false; handler.removeCallbacksAndMessages(null); }
}
