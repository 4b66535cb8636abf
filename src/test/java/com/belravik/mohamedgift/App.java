/*
 * Test helpers: start MainActivity past its splash the way a user does, let the main looper and
 * the app's own threads run, and find and tap views by their text.
 */
package com.belravik.mohamedgift;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

final class App {
    private App() {}

    /** Creates MainActivity and waits until the splash is gone and home shows. */
    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> find(top(c.get()), "عالم ذكرياتنا") != null);
        return c;
    }

    /** Runs the main looper (and lets other threads work) until cond holds, for at most 10 s. */
    static void until(Callable<Boolean> cond) {
        try {
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (cond.call()) { settle(); return; }
                Thread.sleep(20);
            }
        } catch (Exception e) { throw new AssertionError(e); }
        throw new AssertionError("timed out");
    }

    /** Lets running animations and posted work finish. */
    static void settle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    static FrameLayout host(MainActivity a) {
        return (FrameLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The view of the visible section. */
    static View top(MainActivity a) {
        FrameLayout h = host(a);
        return h.getChildAt(h.getChildCount() - 1);
    }

    /** The first TextView under root whose text contains s, or null. */
    static TextView find(View root, String s) {
        List<TextView> all = all(root, TextView.class);
        for (TextView t : all) if (t.getText().toString().contains(s)) return t;
        return null;
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /** Taps the view (or its clickable parent) that shows s in the visible section. */
    static void tap(MainActivity a, String s) {
        View v = find(top(a), s);
        assertTrue("no view shows " + s, v != null);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** A file of the given number of zero bytes in the app's cache folder. */
    static File file(MainActivity a, String name, int bytes) throws IOException {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream os = new FileOutputStream(f)) { os.write(new byte[bytes]); }
        return f;
    }

    /** Picks entry i of the list dialog that shows now. */
    static void choose(int i) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        settle();
    }

    /** Fills the fields of the dialog that shows now and taps its positive button. */
    static void answer(String... texts) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = all(d.getWindow().getDecorView(), EditText.class);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
