/*
 * Runs a multiple-choice quiz over the parallel arrays Content.QUIZ_Q, QUIZ_OPT and QUIZ_PTS,
 * adding up the points of each chosen option. build creates a fixed frame once: a progress label,
 * a question label and an options column. render then repaints only their contents from the index
 * and score fields. Each option tap adds its points, advances index and calls render again. Once
 * index passes the last question, render hands over to showResult, which fills the same column
 * with a verdict and a replay button.
 */
package com.belravik.mohamedgift;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/** "اختبر معرفتك" — a multiple-choice quiz; the result screen gives a verdict by score. */
class QuizSection extends Section {
    /**
     * index is the current question position and acts as the finished marker once it reaches
     * QUIZ_Q.length; score is the running total of option points.
     */
    private int index, score;
    private TextView progress, question;
    private LinearLayout options;

    QuizSection(MainActivity a) { super(a); }

    @Override protected View build() {
        LinearLayout root = Ui.column(act);
        root.setBackgroundColor(0xFF07070A);
        // The right-hand action restarts in place by zeroing both fields and repainting, reusing
        // the views built below rather than rebuilding them.
        root.addView(Ui.topBar(act, "اختبر معرفتك", new Runnable() { public void run() { act.pop(); } },
                "من جديد", new Runnable() { public void run() { index = 0; score = 0; render(); } }));

        ScrollView sv = new ScrollView(act);
        LinearLayout body = Ui.column(act);
        int p = Ui.dp(act, 18);
        body.setPadding(p, Ui.dp(act, 6), p, Ui.dp(act, 26));

        progress = Ui.text(act, "", 12, 0xFF807A6E, Theme.body());
        progress.setGravity(Gravity.CENTER);
        body.addView(progress);

        question = Ui.text(act, "", 18, 0xFFF6F2E9, Theme.serif());
        question.setGravity(Gravity.CENTER);
        question.setLineSpacing(Ui.dp(act, 6), 1f);
        LinearLayout.LayoutParams lq = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lq.topMargin = Ui.dp(act, 18);
        body.addView(question, lq);

        options = Ui.column(act);
        LinearLayout.LayoutParams lo = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lo.topMargin = Ui.dp(act, 18);
        body.addView(options, lo);

        sv.addView(body);
        root.addView(sv, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        render();
        return root;
    }

    private void render() {
        // Guards against being called before build has created the views.
        if (options == null) return;
        // Clearing the column first lets the same container hold either the current options or the
        // result block.
        options.removeAllViews();
        if (index >= Content.QUIZ_Q.length) { showResult(); return; }

        progress.setText("سؤال " + (index + 1) + " من " + Content.QUIZ_Q.length);
        question.setText(Content.QUIZ_Q[index]);

        // QUIZ_PTS[index] must have at least as many entries as QUIZ_OPT[index], since the choice
        // index picked here is used to read the points.
        for (int i = 0; i < Content.QUIZ_OPT[index].length; i++) {
            final int choice = i;
            TextView opt = Ui.text(act, Content.QUIZ_OPT[index][i], 14, 0xFFF6F2E9, Theme.body());
            opt.setPadding(Ui.dp(act, 16), Ui.dp(act, 15), Ui.dp(act, 16), Ui.dp(act, 15));
            opt.setBackground(Ui.vgrad(0xFF1D1D25, 0xFF121218, Ui.dp(act, 16), Ui.dp(act, 1), 0x33D4AF37));
            opt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Points are read before index++ so they belong to the question just answered;
                    // the final tap pushes index to QUIZ_Q.length and render then shows the
                    // result.
                    score += Content.QUIZ_PTS[index][choice];
                    index++;
                    render();
                }
            });
            Ui.press(opt);
            Ui.ripple(opt, 0x22D4AF37);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            lp.topMargin = Ui.dp(act, 10);
            options.addView(opt, lp);
        }
    }

    private void showResult() {
        progress.setText("خلصت ✔");
        question.setText("نتيجتك: " + score + " من 30");
        String verdict;
        // Thresholds are checked highest first: a score of 20 fails the 26 test and meets 18,
        // giving the middle verdict, while 17 falls through to the last one.
        if (score >= 26) verdict = "إنت أخ حقيقي يا سامي ❤️\nالمواقف والصدق عندك أهم من أي كلام.\nكريم فخور إنك صاحبه.";
        else if (score >= 18) verdict = "صحبة أصلية 👑\nفيها حب ومواقف، ومحتاجة بس شوية كلام أكتر.\n— كريم";
        else verdict = "لسه محتاجين نتكلم كتير 😅\nبس عادي، الصحبة بتكبر بالكلام والمواقف.\n— كريم";

        TextView res = Ui.text(act, verdict, 15, 0xFFF6F2E9, Theme.serif());
        res.setGravity(Gravity.CENTER);
        res.setLineSpacing(Ui.dp(act, 6), 1f);
        res.setPadding(Ui.dp(act, 18), Ui.dp(act, 18), Ui.dp(act, 18), Ui.dp(act, 18));
        res.setBackground(Ui.vgrad(0xFF241C10, 0xFF12100C, Ui.dp(act, 18), Ui.dp(act, 1), 0x99D4AF37));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lp.topMargin = Ui.dp(act, 18);
        options.addView(res, lp);

        TextView again = Ui.goldButton(act, "ألعب تاني");
        again.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { index = 0; score = 0; render(); }
        });
        LinearLayout.LayoutParams lb = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lb.topMargin = Ui.dp(act, 18);
        lb.gravity = Gravity.CENTER_HORIZONTAL;
        options.addView(again, lb);
    }
}
