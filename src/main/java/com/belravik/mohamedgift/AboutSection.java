/*
 * Builds a static, scrollable page with a back-only top bar, a centered emblem image and several
 * centered text blocks stacked below it. The back action pops this section off the activity's
 * stack, and nothing here reads or writes shared state.
 */
package com.belravik.mohamedgift;

import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/** صفحة المطوّر. */
class AboutSection extends Section {
    AboutSection(MainActivity a) { super(a); }

    protected View build() {
        LinearLayout root = Ui.column(act);
        root.setBackgroundColor(0xFF07070A);
        // Passing null for the right-hand label and action leaves the bar with only the back
        // callback, which calls act.pop() to return to the previous section.
        root.addView(Ui.topBar(act, "صفحة المطور", new Runnable() { public void run() { act.pop(); } }, null, null));

        ScrollView sv = new ScrollView(act);
        LinearLayout col = Ui.column(act);
        col.setGravity(Gravity.CENTER_HORIZONTAL);
        col.setPadding(Ui.dp(act, 22), Ui.dp(act, 18), Ui.dp(act, 22), Ui.dp(act, 30));

        // الشعار من ملف emblem.png في الأصول، ولو مش موجود أيقونة التطبيق
        ImageView logo = new ImageView(act);
        // Any failure opening or decoding the asset, including a missing file, falls back to the
        // launcher icon, so the page always shows an image in the fixed 120dp square.
        try (java.io.InputStream in = act.getAssets().open("emblem.png")) {
            logo.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Throwable t) { logo.setImageResource(R.mipmap.ic_launcher); }
        col.addView(logo, new LinearLayout.LayoutParams(Ui.dp(act, 120), Ui.dp(act, 120)));

        TextView name = Ui.text(act, "سامي ❤️", 24, 0xFFF7E39B, Theme.display());
        name.setGravity(Gravity.CENTER);
        // topMargin spaces each block from the one above it.
        LinearLayout.LayoutParams np = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT); np.topMargin = Ui.dp(act, 14);
        col.addView(name, np);

        TextView who = Ui.text(act, "صُنع بكل تقدير واعتزاز بواسطة كريم ❤️", 15, 0xFFF6F2E9, Theme.bold());
        who.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT); wp.topMargin = Ui.dp(act, 10);
        col.addView(who, wp);

        TextView note = Ui.text(act,
                "التطبيق ده هدية شخصية، مش للبيع ومش فيه إعلانات ولا حاجة بتتبعت بره الموبايل.\n\n"
                        + "كل الصور والفيديوهات اللي بتحطها بتتخزن جوه التطبيق نفسه، فمش بتضيع لو قفلته أو حدّثته.\n\n"
                        + "لو حابب تضيف حاجة أو تغيّر كلام، قول لكريم وهو هيعملهالك.", 13, 0xFFB9B2A4, Theme.body());
        note.setGravity(Gravity.CENTER);
        note.setLineSpacing(Ui.dp(act, 5), 1.0f);
        // The note alone uses width MATCH_PARENT, so its centered multi-line text wraps
        // across the full column width instead of shrinking to its longest line.
        LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT); mp.topMargin = Ui.dp(act, 20);
        col.addView(note, mp);

        TextView ver = Ui.text(act, "الإصدار 1.0", 12, 0xFF807A6E, Theme.body());
        ver.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT); vp.topMargin = Ui.dp(act, 24);
        col.addView(ver, vp);

        sv.addView(col);
        // Height 0 with weight 1 makes the scroll view take all the vertical space left under the
        // top bar.
        root.addView(sv, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        return root;
    }
}
