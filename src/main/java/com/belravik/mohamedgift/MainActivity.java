/*
 * Builds the whole interface in code inside one FrameLayout host, first showing a splash overlay
 * while a background thread runs store.ensurePreload(). Two separate signals, the preload
 * returning and a 2800 ms timer, each set a flag and call maybeEnter, which removes the splash and
 * installs the home section only once both flags are set. After that, navigation keeps a stack of
 * Section objects whose views stay layered in the host: push fades the old top out and slides the
 * new one in, and pop reverses this and destroys the section it removes. Activity results and
 * teardown are passed on to the sections on the stack.
 */
package com.belravik.mohamedgift;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Host + Splash + Home screen.
 *
 * Startup flow:
 *   1. Splash overlay is shown immediately.
 *   2. Store.ensurePreload() runs on a background thread.
 *   3. Splash is dismissed only after BOTH a minimum-show time AND the
 *      preload have completed.
 */
public class MainActivity extends Activity {

    /**
     * Created in onCreate before the preload thread starts, and read by HomeSection through
     * act.store to fill the memories card.
     */
    public Store store;

    private FrameLayout host;
    private View splashView;
    /**
     * Set once by maybeEnter so that the second of its two callers cannot build a second home
     * screen.
     */
    private boolean splashGone;
    /**
     * Becomes true only after store.ensurePreload() has returned.
     */
    private boolean preloadDone;
    /**
     * Becomes true when the 2800 ms delay posted on the host has run.
     */
    private boolean minTimePassed;

    /**
     * The last element is the visible section and index 0 is home; pop refuses to go below one
     * entry, so home is never removed while the activity lives.
     */
    private final ArrayList<Section> stack = new ArrayList<Section>();

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        Theme.init(this);
        // Mirrors the layout of the whole window, so rows are laid out starting from the right
        // edge.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getWindow().setStatusBarColor(0xFF07070A);
        getWindow().setNavigationBarColor(0xFF07070A);
        store = new Store(this);

        // Holds the splash and every section view at once; children added later draw on top of
        // earlier ones.
        host = new FrameLayout(this);
        host.setBackgroundColor(0xFF07070A);
        setContentView(host);

        // 1) Splash NOW
        showSplash();

        // 2) Preload off the UI thread
        new Thread("preload") {
            // The preload runs here, away from the UI thread; the flag update and maybeEnter are
            // handed to Ui.onMain instead of being run on this worker thread.
            @Override public void run() {
                store.ensurePreload();
                Ui.onMain(new Runnable() { public void run() {
                    preloadDone = true;
                    maybeEnter();
                } });
            }
        }.start();

        // 3) Minimum splash visibility
        host.postDelayed(new Runnable() { public void run() {
            // This runs on the main thread once the delay ends. The entry happens when the slower
            // of the two signals arrives: a 1 s preload enters at 2.8 s, and a 5 s preload enters
            // at 5 s.
            minTimePassed = true;
            maybeEnter();
        } }, 2800);
    }

    /* ---------------- Splash ---------------- */

    private void showSplash() {
        // The splash gets its own container so that maybeEnter can fade it out and detach it as
        // one view.
        FrameLayout f = new FrameLayout(this);
        f.setBackgroundColor(0xFF07070A);

        LinearLayout col = Ui.column(this);
        col.setGravity(Gravity.CENTER);
        int pad = Ui.dp(this, 30);
        col.setPadding(pad, pad, pad, pad);

        // Emblem from assets, launcher icon as fallback.
        ImageView logo = new ImageView(this);
        // A missing emblem.png makes open throw, and the catch then shows the launcher icon
        // instead.
        try (InputStream in = getAssets().open("emblem.png")) { logo.setImageBitmap(BitmapFactory.decodeStream(in)); }
        catch (Throwable t) { logo.setImageResource(R.mipmap.ic_launcher); }
        col.addView(logo, new LinearLayout.LayoutParams(Ui.dp(this,168), Ui.dp(this,168)));

        TextView welcome = Ui.text(this, "أهلاً بيك يا سامر ❤️", 27, 0xFFF7E39B, Theme.display());
        welcome.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        wp.topMargin = Ui.dp(this, 22);
        col.addView(welcome, wp);

        TextView sub = Ui.text(this, "البرنامج ده معمول مخصوص ليك...", 15, 0xFFB9B2A4, Theme.body());
        sub.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        sp.topMargin = Ui.dp(this, 12);
        col.addView(sub, sp);

        TextView sub2 = Ui.text(this, "مش مجرد تطبيق، دي مساحة صغيرة فيها شوية ضحك وذكريات ومفاجآت", 15, 0xFFB9B2A4, Theme.body());
        sub2.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams sp2 = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        sp2.topMargin = Ui.dp(this, 4);
        col.addView(sub2, sp2);

        TextView from = Ui.text(this, "من أخوك كريم 👑", 16, 0xFFD4AF37, Theme.bold());
        from.setGravity(Gravity.CENTER);
        from.setPadding(Ui.dp(this,18), Ui.dp(this,9), Ui.dp(this,18), Ui.dp(this,9));
        from.setBackground(Ui.round(0x1FD4AF37, Ui.dp(this,22), Ui.dp(this,1), 0x66D4AF37));
        LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        fp.topMargin = Ui.dp(this,20);
        col.addView(from, fp);

        f.addView(col, new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT));

        TextView loading = Ui.text(this, "بنجهز الذكريات…", 12, 0xFF807A6E, Theme.body());
        loading.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT);
        // Pins the loading line to the bottom of the splash, 34 dp above the edge, apart from the
        // centred column.
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; lp.bottomMargin = Ui.dp(this, 34);
        f.addView(loading, lp);

        // Kept so that maybeEnter can fade out and remove this exact view later.
        splashView = f;
        host.addView(f, new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT));

        // entrance animation on splash children
        logo.setAlpha(0f); logo.setScaleX(0.8f); logo.setScaleY(0.8f);
        // The logo starts invisible at 80% scale and grows to full size over 700 ms; the text
        // lines that follow are staggered from 220 to 620 ms.
        logo.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(700)
            .setInterpolator(new DecelerateInterpolator()).start();
        Ui.fadeUp(welcome, 220); Ui.fadeUp(sub, 380); Ui.fadeUp(sub2, 480); Ui.fadeUp(from, 620);
    }

    private void maybeEnter() {
        // Both the preload callback and the timer call this method, so the first call returns
        // early and only the second one, with both flags set, goes on.
        if (splashGone || !minTimePassed || !preloadDone) return;
        splashGone = true;
        // A final copy is needed for the end action, which detaches the splash after its 420 ms
        // fade.
        final View s = splashView;
        if (s != null) {
            s.animate().alpha(0f).setDuration(420).withEndAction(new Runnable() {
                public void run() { host.removeView(s); }
            }).start();
        }
        // start on home
        HomeSection home = new HomeSection(this);
        View hv = home.view();
        host.addView(hv, new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT));
        // Home becomes stack index 0, the entry that pop never removes.
        stack.add(home);
        hv.setAlpha(0f);
        hv.animate().alpha(1f).setDuration(520).start();
        home.onShow();
    }

    /* ---------------- Navigation ---------------- */

    public void push(Section s) {
        // The new view goes on top of the host. The previous top only fades and shifts 54 dp, and
        // stays attached so that pop can bring it back.
        View v = s.view();
        host.addView(v, new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT));
        if (!stack.isEmpty()) {
            Section top = stack.get(stack.size()-1);
            top.view().animate().alpha(0f).translationX(Ui.dp(this,54)).setDuration(220).start();
        }
        stack.add(s);
        // The view starts 54 dp to the left and invisible, then slides to 0 over 320 ms; onShow is
        // called right away, without waiting for the animation.
        v.setAlpha(0f); v.setTranslationX(Ui.dp(this,-54));
        v.animate().alpha(1f).translationX(0f).setDuration(320)
            .setInterpolator(new DecelerateInterpolator()).start();
        s.onShow();
    }

    public void pop() {
        // With only home on the stack there is nothing to pop, so the call does nothing.
        if (stack.size() <= 1) return;
        Section gone = stack.remove(stack.size()-1);
        final View dv = gone.view();
        // The section is hidden and destroyed at once, but its view stays in the host until the
        // 220 ms fade ends and the end action removes it.
        gone.onHide(); gone.onDestroy();
        dv.animate().alpha(0f).translationX(Ui.dp(this,54)).setDuration(220)
            .withEndAction(new Runnable() { public void run() { host.removeView(dv); } }).start();
        Section prev = stack.get(stack.size()-1);
        View pv = prev.view();
        // push left this view faded at alpha 0 and shifted, so it is reset to +54 dp and animated
        // back to full alpha at position 0 over 280 ms.
        pv.setTranslationX(Ui.dp(this,54));
        pv.animate().alpha(1f).translationX(0f).setDuration(280).start();
        prev.onShow();
    }

    /**
     * Lets sections ask for backward navigation through the same checks as pop.
     */
    public void back() {
        pop();
    }

    @Override public void onBackPressed() {
        // Back pops sections until only home is left; from home, the default handling runs.
        if (stack.size() > 1) { pop(); return; }
        super.onBackPressed();
    }

    @Override protected void onActivityResult(int req, int res, Intent data) {
        // Only the visible section receives the result, and super is still called afterwards.
        if (!stack.isEmpty()) stack.get(stack.size()-1).onActivityResult(req, res, data);
        super.onActivityResult(req, res, data);
    }

    @Override protected void onDestroy() {
        // Every stacked section is destroyed from the bottom up; any failure in store.close() is
        // swallowed so that super.onDestroy() still runs.
        for (Section s : stack) s.onDestroy();
        stack.clear();
        try { store.close(); } catch (Throwable e) {}
        super.onDestroy();
    }

    /* ---------------- Home ---------------- */

    public static class HomeSection extends Section {
        public HomeSection(MainActivity a) { super(a); }

        /**
         * fillViewport lets the column stretch to the screen height when its content is shorter
         * than the screen.
         */
        @Override protected View build() {
            ScrollView sv = new ScrollView(act);
            sv.setBackgroundColor(0xFF07070A);
            sv.setFillViewport(true);
            LinearLayout col = Ui.column(act);
            int p = Ui.dp(act, 18);
            col.setPadding(p, Ui.dp(act,30), p, Ui.dp(act,34));

            ImageView logo = new ImageView(act);
            try (InputStream in = act.getAssets().open("emblem.png")) { logo.setImageBitmap(BitmapFactory.decodeStream(in)); }
            catch (Throwable t) { logo.setImageResource(R.mipmap.ic_launcher); }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Ui.dp(act,52), Ui.dp(act,52));
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            col.addView(logo, lp);

            TextView t1 = Ui.text(act, "أهلاً بيك يا سامر ❤️", 23, 0xFFF7E39B, Theme.display());
            t1.setGravity(Gravity.CENTER); t1.setPadding(0, Ui.dp(act,12), 0, 0);
            col.addView(t1);

            TextView t2 = Ui.text(act, "ذكرياتنا وأغانينا — وبس", 12, 0xFF807A6E, Theme.body());
            t2.setGravity(Gravity.CENTER); t2.setPadding(0, Ui.dp(act,6), 0, 0);
            col.addView(t2);

            View rule = Ui.goldRule(act);
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(MATCH_PARENT, Ui.dp(act,1.2f));
            rp.topMargin = Ui.dp(act,22); rp.bottomMargin = Ui.dp(act,6);
            rule.setLayoutParams(rp); col.addView(rule);

            // ===== Memories hero card =====
            int count = act.store.itemCount();
            int albums = act.store.albums().size();
            FrameLayout hero = new FrameLayout(act);
            hero.setBackground(Ui.round(0xFF0F0F14, Ui.dp(act,22), Ui.dp(act,1), 0x66D4AF37));

            // The cover comes from the first album only, and there is none when the store has no
            // albums.
            String cover = albums > 0 ? act.store.albums().get(0).coverPath : null;
            if (cover != null) {
                ImageView ci = new ImageView(act);
                ci.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The decode is sized to the screen width and 220 dp. When it returns null, the
                // card keeps only its rounded dark background and the text.
                int w = act.getResources().getDisplayMetrics().widthPixels;
                Bitmap bm = Img.decode(cover, w, Ui.dp(act,220));
                if (bm != null) {
                    ci.setImageBitmap(bm);
                    hero.addView(ci, new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT));
                    // dark gradient for legibility
                    View shade = new View(act);
                    // The shade is added only together with a decoded image, so text on a plain
                    // card has no gradient behind it.
                    shade.setBackground(Ui.vgrad(0x99000000, 0xFF0A0A0E, 0,0,0));
                    hero.addView(shade, new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT));
                }
            }
            LinearLayout heroText = Ui.column(act);
            int hp = Ui.dp(act,16);
            heroText.setPadding(hp,hp,hp,hp);
            FrameLayout.LayoutParams htp = new FrameLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT);
            // The text column is pinned to the bottom and added last, so it draws above the image
            // and the shade.
            htp.gravity = Gravity.BOTTOM; heroText.setLayoutParams(htp);

            TextView k = Ui.text(act, "القلب بتاع التطبيق", 10, 0xFFD4AF37, Theme.body());
            heroText.addView(k);
            TextView ht = Ui.text(act, "عالم ذكرياتنا", 22, 0xFFF6F2E9, Theme.display());
            ht.setPadding(0, Ui.dp(act,4), 0, 0);
            heroText.addView(ht);
            // Only a count of exactly 1 uses the singular word; 0 and 2 or more both use the
            // plural form.
            TextView hs = Ui.text(act, count + " صورة وفيديو في " + albums + (albums==1?" ألبوم":" ألبومات"), 12, 0xFFB9B2A4, Theme.body());
            hs.setPadding(0, Ui.dp(act,5), 0, 0);
            heroText.addView(hs);
            hero.addView(heroText);

            LinearLayout.LayoutParams hplp = new LinearLayout.LayoutParams(MATCH_PARENT, Ui.dp(act,208));
            hplp.topMargin = Ui.dp(act,18);
            col.addView(hero, hplp);

            // Key 0 maps to MemoriesSection in openSection.
            hero.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { act.openSection(0); }});
            Ui.press(hero); Ui.ripple(hero, 0x22D4AF37);
            Ui.fadeUp(hero, 40);

            // ===== mini cards =====
            LinearLayout miniRow = Ui.row(act);
            int cp = Ui.dp(act,16);
            miniRow.setPadding(cp,cp,cp,cp);
            miniRow.setBackground(Ui.vgrad(0xFF1C1710, 0xFF101015, Ui.dp(act,20), Ui.dp(act,1), 0x66D4AF37));

            TextView mIc = Ui.text(act, "🎵", 24, 0xFFF7E39B, Theme.body());
            miniRow.addView(mIc);
            LinearLayout mt = Ui.column(act);
            mt.addView(Ui.text(act, "قسم الموسيقى", 17, 0xFFF6F2E9, Theme.bold()));
            // The subtitle count is the length of Content.LINKS at build time.
            TextView ms = Ui.text(act, Content.LINKS.length + " أغاني صحاب · نغمات · كلام ليك", 11, 0xFF807A6E, Theme.body());
            ms.setPadding(0, Ui.dp(act,4), 0, 0);
            mt.addView(ms);
            LinearLayout.LayoutParams mtp = new LinearLayout.LayoutParams(0,WRAP_CONTENT,1);
            mtp.leftMargin = Ui.dp(act,10); mtp.rightMargin = Ui.dp(act,10);
            miniRow.addView(mt, mtp);
            miniRow.addView(Ui.text(act, "←", 18, 0xFFD4AF37, Theme.body()));
            LinearLayout.LayoutParams mrp = new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT);
            mrp.topMargin = Ui.dp(act,14);
            col.addView(miniRow, mrp);
            // Key 1 opens MusicSection.
            miniRow.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { act.openSection(1); }});
            Ui.press(miniRow); Ui.ripple(miniRow, 0x22D4AF37);
            Ui.fadeUp(miniRow, 90);

            // ==== chat card ====
            LinearLayout chatRow = Ui.row(act);
            int ccp = Ui.dp(act,16);
            chatRow.setPadding(ccp,ccp,ccp,ccp);
            chatRow.setBackground(Ui.vgrad(0xFF1C1710, 0xFF101015, Ui.dp(act,20), Ui.dp(act,1), 0x66D4AF37));

            TextView cIc = Ui.text(act, "💬", 22, 0xFFF7E39B, Theme.body());
            chatRow.addView(cIc);
            LinearLayout ct = Ui.column(act);
            ct.addView(Ui.text(act, "بينا", 17, 0xFFF6F2E9, Theme.bold()));
            TextView cs = Ui.text(act, "شات بينك وبين سامر — بيتحفظ ومش بيضيع", 11, 0xFF807A6E, Theme.body());
            cs.setPadding(0, Ui.dp(act,4), 0, 0);
            ct.addView(cs);
            LinearLayout.LayoutParams ctp = new LinearLayout.LayoutParams(0,WRAP_CONTENT,1);
            ctp.leftMargin = Ui.dp(act,10); ctp.rightMargin = Ui.dp(act,10);
            chatRow.addView(ct, ctp);
            chatRow.addView(Ui.text(act, "←", 18, 0xFFD4AF37, Theme.body()));
            LinearLayout.LayoutParams crp = new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT);
            crp.topMargin = Ui.dp(act,14);
            col.addView(chatRow, crp);
            // Key 2 opens ChatSection.
            chatRow.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { act.openSection(2); }});
            Ui.press(chatRow); Ui.ripple(chatRow, 0x22D4AF37);
            Ui.fadeUp(chatRow, 140);

            // footer
            View rule2 = Ui.goldRule(act);
            LinearLayout.LayoutParams rp2 = new LinearLayout.LayoutParams(MATCH_PARENT, Ui.dp(act,1.2f));
            rp2.topMargin = Ui.dp(act,34); rule2.setLayoutParams(rp2); col.addView(rule2);

            TextView tag = Ui.text(act, "صُنع بكل تقدير واعتزاز بواسطة كريم ❤️", 13, 0xFFB9B2A4, Theme.serif());
            tag.setGravity(Gravity.CENTER); tag.setPadding(0, Ui.dp(act,16), 0, 0);
            col.addView(tag);
            TextView lw = Ui.text(act, "آخر كلمة لك", 12, 0xFFD4AF37, Theme.body());
            lw.setGravity(Gravity.CENTER); lw.setPadding(0, Ui.dp(act,14), 0, 0);
            col.addView(lw);
            // The closing screen is pushed directly and is not one of the openSection keys.
            lw.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { act.push(new EndSection(act)); }});

            TextView ver = Ui.text(act, "الإصدار 1.2", 10, 0xFF4E4A42, Theme.body());
            ver.setGravity(Gravity.CENTER); ver.setPadding(0, Ui.dp(act,18), 0, 0);
            col.addView(ver);

            // A ScrollView is a FrameLayout, so its child takes FrameLayout params, with the
            // height wrapping so that scrolling can happen.
            sv.addView(col, new FrameLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT));
            return sv;
        }
    }

    /* ---------------- open child section by key ---------------- */

    public void openSection(int key) {
        // Any key other than 0, 1 or 2 falls through the switch and nothing is pushed.
        switch (key) {
            case 0: push(new MemoriesSection(this)); break;
            case 1: push(new MusicSection(this)); break;
            case 2: push(new ChatSection(this)); break;
        }
    }

    // card titles, subtitles and icons
    public static final String[] CARD_TITLE = { "عالم ذكرياتنا", "قسم الموسيقى", "بينا" };
    /**
     * Index i of these three arrays lines up with openSection key i: 0 for memories, 1 for music,
     * 2 for chat.
     */
    public static final String[] CARD_SUB   = { "صور وفيديوهات", "أغاني وكلام", "نتكلم هنا" };
    public static final String[] CARD_ICON  = { "📸", "🎵", "💬" };
}
