/*
 * Builds the app's views and drawables in code: density conversion, styled text, rounded, gradient
 * and oval backgrounds, touch feedback, dialogs and ready-made bars, buttons and containers. The
 * higher-level builders (topBar, emptyState, button, goldButton, chip) are assembled from the
 * lower-level helpers text, round, row, column, ripple and press, so a change to those helpers
 * changes every screen. Drawable helpers take their radius and stroke values as pixels and pass
 * them straight to GradientDrawable, which is why callers wrap them in dp first. Dialog helpers
 * run their callbacks only when the positive button is tapped, and onMain moves work onto the UI
 * thread.
 */
package com.belravik.mohamedgift;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Tiny reusable view factory: styled text, rounded drawables, touch
 * feedback, simple dialogs, and a few containers so every screen
 * doesn't have to hand-roll alignment / spacing.
 */
public final class Ui {

    /**
     * Private so the class is only used through its static methods.
     */
    private Ui() {
    }

    // ---------- metrics ----------

    public static int dp(final Context c, final float v) {
        // Converts density-independent units to whole pixels for the current display, rounding to
        // the nearest pixel; on a density of 2.0, dp(c, 18) gives 36 and dp(c, 1.2f) gives 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                v, c.getResources().getDisplayMetrics()));
    }

    // ---------- factories ----------

    public static TextView text(final Context c, final String s, final float sp,
            final int color, final Typeface font) {
        // Every text helper in this class starts here, so the colour, optional typeface and extra
        // spacing below apply to all of them.
        final TextView t = new TextView(c);
        t.setText(s);
        // setTextSize with a single float uses scaled-pixel units, so the size follows the user's
        // font scale.
        t.setTextSize(sp);
        t.setTextColor(color);
        if (font != null) {
            t.setTypeface(font);
        }
        // Adds 3dp of extra space between lines on top of the normal 1x line height.
        t.setLineSpacing(dp(c, 3), 1f);
        return t;
    }

    /**
     * Despite the parameter name, the radius goes directly to setCornerRadius, which takes pixels,
     * so callers pass dp(c, n).
     */
    public static GradientDrawable round(final int color, final int radiusDp) {
        final GradientDrawable g = new GradientDrawable();
        g.setShape(GradientDrawable.RECTANGLE);
        g.setColor(color);
        g.setCornerRadius(radiusDp);
        return g;
    }

    public static GradientDrawable round(final int color, final int radiusDp,
            final int strokeDp, final int strokeColor) {
        final GradientDrawable g = round(color, radiusDp);
        // A stroke width of zero or less leaves the shape without a border; the width is in pixels
        // like the radius.
        if (strokeDp > 0) {
            g.setStroke(strokeDp, strokeColor);
        }
        return g;
    }

    public static GradientDrawable vgrad(final int top, final int bottom, final int radiusDp,
            final int strokeDp, final int strokeColor) {
        // The first colour is painted at the top edge and blends into the second at the bottom.
        final GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { top, bottom });
        g.setCornerRadius(radiusDp);
        if (strokeDp > 0) {
            g.setStroke(strokeDp, strokeColor);
        }
        return g;
    }

    public static GradientDrawable circle(final int color, final int strokeDp,
            final int strokeColor) {
        final GradientDrawable g = new GradientDrawable();
        // An oval fills its whole bounds, so a view given equal width and height becomes a circle.
        g.setShape(GradientDrawable.OVAL);
        g.setColor(color);
        if (strokeDp > 0) {
            g.setStroke(strokeDp, strokeColor);
        }
        return g;
    }

    // ---------- interaction ----------

    /** Scale-down press feedback; does not consume the touch. */
    public static void press(final View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent e) {
                // Masked action ignores the pointer index, so extra fingers going down or up fall
                // through to default and don't retrigger the animation.
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        view.animate().scaleX(0.96f).scaleY(0.96f).setDuration(90).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.animate().scaleX(1f).scaleY(1f).setDuration(140).start();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's click listener and
                // ripple still receive it.
                return false;
            }
        });
    }

    public static void ripple(final View v, final int rippleColor) {
        // The current background becomes the ripple's content, so this must run after
        // setBackground; a view with no background is left unchanged.
        final Drawable bg = v.getBackground();
        if (bg == null) {
            return;
        }
        // With a null mask the ripple is clipped to the content drawable's shape, here the rounded
        // fill.
        v.setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), bg, null));
    }

    public static void fadeUp(final View v, final long delay) {
        // Starts the view invisible and 18dp below its place, then animates it up to rest after
        // the given delay in milliseconds.
        v.setAlpha(0f);
        v.setTranslationY(dp(v.getContext(), 18));
        v.animate().alpha(1f).translationY(0f).setStartDelay(delay).setDuration(420)
                .setInterpolator(new DecelerateInterpolator()).start();
    }

    public static void toast(final Context c, final String s) {
        Toast.makeText(c, s, Toast.LENGTH_SHORT).show();
    }

    /** Trim and cut to at most max characters, ending with an ellipsis when cut. */
    public static String clip(final String s, final int max) {
        // Null yields an empty string rather than an error.
        if (s == null) {
            return "";
        }
        final String trimmed = s.trim();
        // When cut, max - 1 characters are kept plus one ellipsis, so the result is exactly max
        // long; "  hello world  " with max 5 trims to "hello world" (11 chars) and becomes
        // "hell…".
        return trimmed.length() > max ? trimmed.substring(0, max - 1) + "…" : trimmed;
    }

    // ---------- dialogs ----------

    public static void alert(final Context c, final String title, final String msg) {
        // A null listener on the positive button just dismisses the dialog.
        new android.app.AlertDialog.Builder(c,
                android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(title).setMessage(msg)
                .setPositiveButton("تمام", null).show();
    }

    public static void confirm(final Context c, final String title, final String msg,
            final Runnable yes) {
        new android.app.AlertDialog.Builder(c,
                android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(title).setMessage(msg)
                .setPositiveButton("أيوه", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface d, int w) {
                        yes.run();
                    }
                })
                .setNegativeButton("لا بلاش", null).show();
    }

    /**
     * Receives the edited text from prompt, untrimmed.
     */
    public interface TextCallback {
        void onText(String text);
    }

    /** Modal one-field editor (used for captions). */
    public static void prompt(final Context c, final String title, final String current,
            final String hint, final TextCallback cb) {
        // The field sits inside a padded column so it isn't flush with the dialog's edges.
        final LinearLayout box = column(c);
        final int pad = dp(c, 18);
        box.setPadding(pad, dp(c, 6), pad, 0);
        final EditText field = new EditText(c);
        field.setText(current == null ? "" : current);
        field.setHint(hint == null ? "" : hint);
        field.setTextColor(0xFFF6F2E9);
        field.setHintTextColor(0xFF807A6E);
        field.setTypeface(Theme.body());
        field.setTextSize(15f);
        // The multi-line flag lets the user enter line breaks, and setMinLines keeps at least two
        // lines visible even when empty.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        field.setMinLines(2);
        field.setGravity(Gravity.TOP | Gravity.START);
        box.addView(field, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        new android.app.AlertDialog.Builder(c,
                android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(title).setView(box)
                .setPositiveButton("حفظ", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface d, int w) {
                        // Reads the field only when the positive button is tapped, so cancelling
                        // never calls the callback.
                        cb.onText(field.getText().toString());
                    }
                })
                .setNegativeButton("إلغاء", null).show();
    }

    /** Whether the device has a connected network now. */
    public static boolean online(final Context c) {
        final ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo n = cm == null ? null : cm.getActiveNetworkInfo();
        return n != null && n.isConnected();
    }

    /** Post to the main looper from any thread. */
    public static void onMain(final Runnable r) {
        // A new Handler is made on every call; posting queues the runnable even when already on
        // the main thread, so it always runs after the current work finishes.
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A consistent top bar: back arrow, title, optional right action. */
    public static LinearLayout topBar(final Context c, final String title,
            final Runnable onBack, final String rightLabel, final Runnable onRight) {
        LinearLayout bar = row(c);
        bar.setPadding(dp(c, 16), dp(c, 12), dp(c, 16), dp(c, 10));
        // onBack must be non-null because the click listener calls it without a check.
        TextView back = text(c, "→", 22, 0xFFD4AF37, Theme.bold());
        back.setGravity(Gravity.CENTER);
        back.setPadding(dp(c, 10), dp(c, 2), dp(c, 10), dp(c, 6));
        back.setBackground(Ui.round(0x14D4AF37, dp(c, 14), dp(c, 1), 0x33D4AF37));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack.run();
            }
        });
        press(back);
        bar.addView(back);

        TextView t = text(c, title, 18, 0xFFF6F2E9, Theme.display());
        // Zero width with weight 1 lets the title take all space left between the back arrow and
        // the optional right action.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1);
        lp.leftMargin = lp.rightMargin = dp(c, 12);
        bar.addView(t, lp);

        // The right action is built only when a label is given; onRight is then required, since
        // its listener calls it without a check.
        if (rightLabel != null) {
            TextView right = text(c, rightLabel, 14, 0xFFF7E39B, Theme.bold());
            right.setGravity(Gravity.CENTER);
            right.setPadding(dp(c, 14), dp(c, 8), dp(c, 14), dp(c, 8));
            right.setBackground(Ui.round(0x1FD4AF37, dp(c, 14), dp(c, 1), 0x55D4AF37));
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRight.run();
                }
            });
            press(right);
            bar.addView(right);
        }
        return bar;
    }

    /** A centered empty state: glyph + words + hint. */
    public static View emptyState(final Context c, final String glyph,
            final String line1, final String line2) {
        LinearLayout box = column(c);
        box.setGravity(Gravity.CENTER);
        box.setPadding(dp(c, 30), dp(c, 46), dp(c, 30), dp(c, 46));
        // Glyph, headline and hint are stacked centred, with 12dp above the headline and 8dp above
        // the hint.
        TextView g = text(c, glyph, 40, 0xFFD4AF37, Theme.body());
        g.setGravity(Gravity.CENTER);
        box.addView(g);
        TextView a = text(c, line1, 16, 0xFFF6F2E9, Theme.bold());
        a.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lp.topMargin = dp(c, 12);
        box.addView(a, lp);
        TextView b = text(c, line2, 13, 0xFF807A6E, Theme.body());
        b.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lp2.topMargin = dp(c, 8);
        box.addView(b, lp2);
        return box;
    }

    public static View spacer(final Context c, final int heightDp) {
        final View v = new View(c);
        // One pixel wide and heightDp tall; only useful inside a vertical LinearLayout, where the
        // height adds vertical gap.
        v.setLayoutParams(new LinearLayout.LayoutParams(1, dp(c, heightDp)));
        return v;
    }

    public static LinearLayout column(final Context c) {
        final LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    public static LinearLayout row(final Context c) {
        final LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.HORIZONTAL);
        // Rows centre their children vertically so items of different heights line up on one axis.
        l.setGravity(Gravity.CENTER_VERTICAL);
        return l;
    }

    /** A horizontal gold rule for section breaks. */
    public static View goldRule(final Context c) {
        final View v = new View(c);
        // Transparent at both ends and mostly opaque gold in the middle, so the line fades out
        // toward the edges.
        final GradientDrawable g = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { 0x00D4AF37, 0xCCD4AF37, 0x00D4AF37 });
        g.setCornerRadius(dp(c, 1));
        v.setBackground(g);
        // Spans the parent's width and is about 1.2dp tall.
        v.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, dp(c, 1.2f)));
        return v;
    }

    public static TextView button(final Context c, final String label, final int fill,
            final int textColor) {
        final TextView b = text(c, label, 15, textColor, Theme.bold());
        b.setGravity(Gravity.CENTER);
        b.setPadding(dp(c, 22), dp(c, 13), dp(c, 22), dp(c, 13));
        // The fill colour varies per call but the border colour is fixed; ripple wraps this
        // rounded background, so it must be set first.
        b.setBackground(round(fill, dp(c, 16), dp(c, 1), 0x66D4AF37));
        ripple(b, 0x33FFFFFF);
        press(b);
        return b;
    }

    public static TextView goldButton(final Context c, final String label) {
        final TextView b = text(c, label, 15, 0xFF1A1405, Theme.bold());
        b.setGravity(Gravity.CENTER);
        b.setPadding(dp(c, 24), dp(c, 13), dp(c, 24), dp(c, 13));
        // A vertical gradient from the lighter gold at the top to the darker gold at the bottom,
        // with no border.
        final GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { 0xFFF7E39B, 0xFFD4AF37 });
        g.setCornerRadius(dp(c, 16));
        b.setBackground(g);
        ripple(b, 0x33FFFFFF);
        press(b);
        return b;
    }

    public static TextView chip(final Context c, final String label) {
        final TextView t = text(c, label, 12, 0xFFD4AF37, Theme.body());
        t.setGravity(Gravity.CENTER);
        t.setPadding(dp(c, 10), dp(c, 5), dp(c, 10), dp(c, 5));
        // A 20dp radius is larger than half the chip's usual height, so the ends render fully
        // rounded.
        t.setBackground(round(0x1FD4AF37, dp(c, 20), dp(c, 1), 0x44D4AF37));
        return t;
    }
}
