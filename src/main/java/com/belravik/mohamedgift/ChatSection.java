/*
 * A two-sided chat that is kept in the store. build lays out the top bar, the scrolling list of
 * bubbles and the writing row: a switch that picks who writes ("أنا" or "سامر"), a text field and
 * a send button. reload reads every saved message, oldest first, and draws each as a bubble on its
 * writer's side with its time. A blank message is not sent.
 */
package com.belravik.mohamedgift;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/** "بينا" — شات بينك وبين سامر، بيتحفظ ومش بيضيع. */
class ChatSection extends Section {

    private static final String[] SIDES = { "أنا", "سامر" };

    private ScrollView scroll;
    private LinearLayout list;
    private EditText field;
    private TextView who;
    /** Index into SIDES of who is writing now. */
    private int side = 0;

    ChatSection(MainActivity a) { super(a); }

    @Override protected View build() {
        LinearLayout root = Ui.column(act);
        root.setBackgroundColor(0xFF07070A);
        root.addView(Ui.topBar(act, "بينا", new Runnable() { public void run() { act.pop(); } }, null, null));

        scroll = new ScrollView(act);
        list = Ui.column(act);
        int p = Ui.dp(act, 14);
        list.setPadding(p, Ui.dp(act, 6), p, p);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));

        LinearLayout bar = Ui.row(act);
        bar.setPadding(p, Ui.dp(act, 8), p, Ui.dp(act, 12));
        bar.setBackgroundColor(0xFF0F0F14);
        who = Ui.chip(act, SIDES[side]);
        who.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            side = 1 - side; who.setText(SIDES[side]);
        }});
        bar.addView(who);

        field = new EditText(act);
        field.setHint("اكتب رسالة…");
        field.setTextColor(0xFFF6F2E9); field.setHintTextColor(0xFF807A6E);
        field.setTypeface(Theme.body()); field.setTextSize(15f);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        field.setMaxLines(4);
        LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1);
        fp.leftMargin = fp.rightMargin = Ui.dp(act, 8);
        bar.addView(field, fp);

        TextView send = Ui.goldButton(act, "ابعت");
        send.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { send(); } });
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    @Override public void onShow() { reload(); }

    private void send() {
        String text = field.getText().toString().trim();
        if (text.isEmpty()) return;
        store.addMessage(side, text);
        field.setText("");
        reload();
    }

    private void reload() {
        list.removeAllViews();
        SimpleDateFormat fmt = new SimpleDateFormat("d/M  h:mm a", Locale.getDefault());
        for (Store.Message m : store.messages()) {
            boolean mine = m.side == 0;
            LinearLayout bubble = Ui.column(act);
            int bp = Ui.dp(act, 12);
            bubble.setPadding(bp, Ui.dp(act, 8), bp, Ui.dp(act, 6));
            bubble.setBackground(Ui.round(mine ? 0xFF241C10 : 0xFF15151C, Ui.dp(act, 16),
                    Ui.dp(act, 1), mine ? 0x99D4AF37 : 0x33FFFFFF));
            bubble.addView(Ui.text(act, SIDES[m.side], 10, 0xFFD4AF37, Theme.bold()));
            bubble.addView(Ui.text(act, m.text, 15, 0xFFF6F2E9, Theme.body()));
            TextView time = Ui.text(act, fmt.format(new Date(m.time)), 9, 0xFF807A6E, Theme.body());
            time.setTextDirection(View.TEXT_DIRECTION_LTR);
            bubble.addView(time);
            // My messages sit on the start side (the right in RTL), Samer's on the other.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            lp.gravity = mine ? Gravity.START : Gravity.END;
            lp.topMargin = Ui.dp(act, 8);
            list.addView(bubble, lp);
        }
        if (list.getChildCount() == 0) {
            list.addView(Ui.emptyState(act, "💬", "لسه مفيش رسايل", "اكتب أول رسالة، وهتفضل محفوظة هنا"));
        }
        scroll.post(new Runnable() { public void run() { scroll.fullScroll(View.FOCUS_DOWN); } });
    }
}
