/*
 * Runs a 4×4 matching game with eight face pairs, scoring the number of pair attempts. cards holds
 * a face index for each of the 16 cells, while revealed and matched track what is showing. first
 * holds the cell waiting for its partner, or -1. When a pair does not match, busy blocks taps
 * until a delayed handler task flips both cards back, and onDestroy drops any such pending task. A
 * finished game compares its move count with the best stored under "mem_best".
 */
package com.belravik.mohamedgift;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * لعبة الذاكرة: أزواج إيموجي ذهبية، أقل عدد حركات.
 */
class MemoryGameSection extends Section {
    /**
     * Card values 0 to 7 index this array, so it needs at least eight entries.
     */
    private static final String[] FACES = { "❤️", "👑", "🔥", "🎵", "⚽", "🌙", "⭐", "🍀" };

    /**
     * Every per-cell array uses index r * 4 + c, matching the order the board is built in.
     */
    private final int[] cards = new int[16];
    private final boolean[] revealed = new boolean[16];
    private final boolean[] matched = new boolean[16];
    private final TextView[] cells = new TextView[16];
    private TextView status;
    private int first = -1;
    private int moves, found;
    private boolean busy;
    private final Handler handler = new Handler();

    MemoryGameSection(MainActivity a) { super(a); }

    @Override protected View build() {
        LinearLayout root = Ui.column(act);
        root.setBackgroundColor(0xFF07070A);
        root.addView(Ui.topBar(act, "لعبة الذاكرة", new Runnable() {
            public void run() { act.pop(); }
        }, "من جديد", new Runnable() {
            public void run() { newGame(); }
        }));

        status = Ui.text(act, "", 13, 0xFFB9B2A4, Theme.body());
        status.setGravity(Gravity.CENTER);
        root.addView(status);

        int sw = act.getResources().getDisplayMetrics().widthPixels;
        int side = Ui.dp(act, 14);
        int gap = Ui.dp(act, 8);
        // Four cells and three gaps fill the width inside the side padding; at 1080 px and density
        // 3 this gives (1080 - 84 - 72) / 4 = 231 px.
        int cell = (sw - side * 2 - gap * 3) / 4;

        LinearLayout board = Ui.column(act);
        board.setPadding(side, Ui.dp(act, 12), side, side);
        for (int r = 0; r < 4; r++) {
            LinearLayout row = Ui.row(act);
            for (int c = 0; c < 4; c++) {
                final int i = r * 4 + c;
                TextView tv = Ui.text(act, "", 26, 0xFFF6F2E9, Theme.body());
                tv.setGravity(Gravity.CENTER);
                cells[i] = tv;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cell, cell);
                // Only cells after the first get a left margin, so a row measures exactly 4 cells
                // plus 3 gaps.
                lp.leftMargin = c == 0 ? 0 : gap;
                row.addView(tv, lp);
                tv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { tap(i); }
                });
                Ui.press(tv);
            }
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            rp.topMargin = r == 0 ? 0 : gap;
            board.addView(row, rp);
        }
        root.addView(board);

        // newGame() runs after every cell exists, because it paints all of them.
        newGame();
        return root;
    }

    private void newGame() {
        // A flip-back still pending from the last game would hide a card of this one.
        handler.removeCallbacksAndMessages(null);
        int[] deck = new int[16];
        // The deck starts as 0,0,1,1,…,7,7, so every face appears exactly twice.
        for (int i = 0; i < 8; i++) { deck[i * 2] = i; deck[i * 2 + 1] = i; }
        Random rng = new Random();
        // This is a Fisher–Yates shuffle: each step swaps position i with a random j in 0..i,
        // which gives every order an equal chance.
        for (int i = 15; i > 0; i--) {
            int j = rng.nextInt(i + 1);
            int t = deck[i]; deck[i] = deck[j]; deck[j] = t;
        }
        System.arraycopy(deck, 0, cards, 0, 16);
        for (int i = 0; i < 16; i++) { revealed[i] = false; matched[i] = false; }
        first = -1; moves = 0; found = 0; busy = false;
        for (TextView c : cells) paint(c, -1);
        updateStatus();
    }

    private void paint(TextView c, int face) {
        // A negative face draws the hidden side.
        if (face < 0) {
            c.setText("؟");
            c.setTextColor(0x55D4AF37);
            c.setBackground(Ui.vgrad(0xFF22222C, 0xFF15151B, Ui.dp(act, 14), Ui.dp(act, 1), 0x33D4AF37));
        } else {
            c.setText(FACES[face]);
            c.setTextColor(0xFFF6F2E9);
            c.setBackground(Ui.vgrad(0xFF2A2416, 0xFF1A1710, Ui.dp(act, 14), Ui.dp(act, 1), 0x99D4AF37));
        }
    }

    private void updateStatus() {
        // status is created in build(), so calls made before that do nothing.
        if (status != null)
            status.setText("الحركات: " + moves + "   ·   الأزواج: " + found + " من 8");
    }

    private void tap(final int i) {
        // Taps are ignored while a mismatch is showing, on matched cells, and on a card that is
        // already open, so tapping the first card again never counts as a move.
        if (busy || matched[i] || revealed[i]) return;
        revealed[i] = true;
        paint(cells[i], cards[i]);
        if (first < 0) { first = i; return; }

        // A move is counted only when the second card of a pair is turned.
        moves++;
        updateStatus();
        // first is reset before the comparison, so the next tap always starts a new pair.
        final int a = first; first = -1;
        if (cards[a] == cards[i]) {
            matched[a] = true; matched[i] = true;
            found++;
            updateStatus();
            // Eight found pairs means all 16 cells are matched.
            if (found == 8) win();
            return;
        }
        // A mismatched pair stays visible for 620 ms. busy keeps a third card from being opened
        // during that time.
        busy = true;
        handler.postDelayed(new Runnable() {
            public void run() {
                revealed[a] = false; revealed[i] = false;
                paint(cells[a], -1); paint(cells[i], -1);
                busy = false;
            }
        }, 620);
    }

    private void win() {
        int best = store.getInt("mem_best", 0);
        // A stored 0 means no record yet, and fewer moves is better; for example, best 14 and
        // moves 12 stores 12.
        if (best == 0 || moves < best) { best = moves; store.putInt("mem_best", best); }
        Ui.alert(act, "كسبت يا كريم 👑",
                "خلصت اللعبة في " + moves + " حركة.\n"
                + "أحسن نتيجة ليك: " + best + " حركة.\n— سامي");
    }

    /**
     * Removes a pending flip-back so it cannot run after the section is torn down.
     */
    @Override public void onDestroy() { handler.removeCallbacksAndMessages(null); }
}
