/*
 * Shows one album's items full screen, one at a time, with a counter, caption and previous/next
 * controls over a black stage. build loads the items from the store once and lays out the fixed
 * chrome; onShow then calls show, which replaces the stage content with either a VideoView or a
 * ZoomView for the current item. step is the only way to move, reached from the buttons and from
 * ZoomView swipes, and it updates the shared index that editCaption also reads. Any playing video
 * is stopped whenever the item changes, the section hides or it is destroyed.
 */
package com.belravik.mohamedgift;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Full-screen viewer for one album: swipe/step through the items,
 * pinch-zoom photos, play videos, and read or edit the caption.
 */
class ViewerSection extends Section {

    /**
     * Items and index are filled in build; index is the position shown and is updated by show.
     */
    private final long albumId;
    private List<Store.Item> items;
    private int index;

    private FrameLayout stage;
    private VideoView video;
    private ZoomView zoom;
    private TextView counter;
    private TextView caption;

    /**
     * start is not checked here; build resets it to 0 when it is out of range.
     */
    ViewerSection(final MainActivity act, final long albumId, final int start) {
        super(act);
        this.albumId = albumId;
        this.index = start;
    }

    @Override
    protected View build() {
        items = store.items(albumId);
        // An album with no items closes the viewer, but build must still return a view, so an
        // empty column is handed back.
        if (items.isEmpty()) {
            act.pop();
            return Ui.column(act);
        }
        // An out-of-range start position falls back to the first item instead of failing in show.
        if (index < 0 || index >= items.size()) {
            index = 0;
        }

        final FrameLayout root = new FrameLayout(act);
        root.setBackgroundColor(Color.BLACK);

        // The stage is the only part rebuilt per item; the top and bottom bars are added after it
        // so they draw over the media.
        stage = new FrameLayout(act);
        root.addView(stage, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        // Top bar: close · counter · caption edit.
        final LinearLayout top = Ui.row(act);
        top.setPadding(Ui.dp(act, 12), Ui.dp(act, 14), Ui.dp(act, 12), Ui.dp(act, 8));
        final TextView close = Ui.text(act, "✕", 20, 0xFFD4AF37, Theme.bold());
        close.setGravity(Gravity.CENTER);
        close.setBackground(Ui.circle(0x66000000, Ui.dp(act, 1), 0x55D4AF37));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.pop();
            }
        });
        Ui.press(close);
        top.addView(close, new LinearLayout.LayoutParams(Ui.dp(act, 40), Ui.dp(act, 40)));

        counter = Ui.text(act, "", 13, 0xFFB9B2A4, Theme.body());
        counter.setGravity(Gravity.CENTER);
        // Forces left-to-right so a counter such as "3 / 10" keeps its order inside a
        // right-to-left layout.
        counter.setTextDirection(View.TEXT_DIRECTION_LTR);
        top.addView(counter, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));

        final TextView edit = Ui.text(act, "✎", 18, 0xFFD4AF37, Theme.bold());
        edit.setGravity(Gravity.CENTER);
        edit.setBackground(Ui.circle(0x66000000, Ui.dp(act, 1), 0x55D4AF37));
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCaption();
            }
        });
        Ui.press(edit);
        top.addView(edit, new LinearLayout.LayoutParams(Ui.dp(act, 40), Ui.dp(act, 40)));

        final FrameLayout.LayoutParams topLp = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        topLp.gravity = Gravity.TOP;
        root.addView(top, topLp);

        // Bottom: caption + prev/next.
        final LinearLayout bottom = Ui.column(act);
        bottom.setPadding(Ui.dp(act, 16), Ui.dp(act, 10), Ui.dp(act, 16), Ui.dp(act, 18));
        // Fades from fully transparent at the top to mostly opaque black at the bottom behind the
        // caption and buttons.
        bottom.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { 0x00000000, 0xCC000000 }));

        caption = Ui.text(act, "", 14, 0xFFF6F2E9, Theme.body());
        caption.setGravity(Gravity.CENTER);
        // Long captions are capped at three visible lines.
        caption.setMaxLines(3);
        bottom.addView(caption);

        final LinearLayout nav = Ui.row(act);
        nav.setGravity(Gravity.CENTER);
        final TextView prev = Ui.button(act, "‹ السابق", 0x33FFFFFF, 0xFFF6F2E9);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });
        final TextView next = Ui.button(act, "التالي ›", 0x33FFFFFF, 0xFFF6F2E9);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
        // These margins apply to the previous button only; next gets plain wrap-content params.
        LinearLayout.LayoutParams np = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        np.leftMargin = np.rightMargin = Ui.dp(act, 8);
        np.topMargin = Ui.dp(act, 10);
        nav.addView(prev, np);
        nav.addView(next, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        bottom.addView(nav);

        final FrameLayout.LayoutParams botLp = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        botLp.gravity = Gravity.BOTTOM;
        root.addView(bottom, botLp);

        return root;
    }

    @Override
    public void onShow() {
        // Direction 0 means the item appears with a fade but no slide.
        show(index, 0);
    }

    /**
     * dir is -1 for previous and +1 for next.
     */
    private void step(final int dir) {
        final int n = index + dir;
        // Moves past either end are ignored, so there is no wraparound; from the first item,
        // step(-1) does nothing.
        if (n < 0 || n >= items.size()) {
            return;
        }
        show(n, dir);
    }

    private void show(final int i, final int dir) {
        index = i;
        // Old media is removed and any playing video stopped before the new item is built, so only
        // one item ever occupies the stage.
        stage.removeAllViews();
        releaseVideo();
        final Store.Item it = items.get(i);
        // The counter is 1-based: index 0 of 12 items reads "1 / 12".
        counter.setText((i + 1) + " / " + items.size());
        caption.setText(it.caption == null || it.caption.isEmpty() ? "" : it.caption);

        if (it.isVideo()) {
            final VideoView v = new VideoView(act);
            final MediaController mc = new MediaController(act);
            v.setMediaController(mc);
            mc.setAnchorView(v);
            // Videos are shown in a full-width, 260dp-tall box centred on the stage rather than
            // filling it.
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MATCH_PARENT,
                    Ui.dp(act, 260));
            lp.gravity = Gravity.CENTER;
            stage.addView(v, lp);
            v.setVideoPath(it.file);
            // seekTo takes milliseconds, so playback begins 60 ms in.
            v.seekTo(60);
            v.start();
            // Stored so releaseVideo can stop it on the next item change, hide or destroy.
            video = v;
        } else {
            final ZoomView zv = new ZoomView(act);
            final Bitmap bmp = Img.decode(it.file, 1400, 1400);
            // When decoding fails the ZoomView is still added, just without an image.
            if (bmp != null) {
                zv.setImageBitmap(bmp);
            }
            // Horizontal flings on the photo feed the same step method as the buttons, with the
            // same boundary checks.
            zv.setSwipeListener(new ZoomView.SwipeListener() {
                @Override
                public void onSwipe(int delta) {
                    step(delta);
                }
            });
            stage.addView(zv, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            zoom = zv;
        }

        // Short fade with a horizontal slide in the direction of travel.
        stage.setAlpha(0f);
        // The stage starts 40dp against the direction of travel and slides to rest: next starts at
        // -40dp, previous at +40dp.
        stage.setTranslationX(Ui.dp(act, dir == 0 ? 0 : dir * -40));
        stage.animate().alpha(1f).translationX(0)
                .setDuration(260).start();
    }

    private void editCaption() {
        // The dialog opens with the current caption already in the field.
        final Store.Item it = items.get(index);
        Ui.prompt(act, "وصف اللحظة", it.caption, "اكتب حاجة عن اللحظة دي…",
                new Ui.TextCallback() {
                    @Override
                    public void onText(String text) {
                        // The item is looked up again from the index at save time rather than
                        // reusing the one read when the dialog opened.
                        final Store.Item cur = items.get(index);
                        // The trimmed text is written to the store first, then copied onto the
                        // in-memory item so the caption stays correct when the item is shown again
                        // without reloading.
                        store.setCaption(cur.id, text.trim());
                        cur.caption = text.trim();
                        caption.setText(cur.caption);
                        Ui.toast(act, "اتحفظ ❤️");
                    }
                });
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and nothing happens.
     */
    private void releaseVideo() {
        if (video != null) {
            try {
                // Any error from stopping playback is swallowed so that switching items or leaving
                // the screen still goes ahead.
                video.stopPlayback();
            } catch (Throwable ignored) {
            }
            video = null;
        }
    }

    @Override
    public void onHide() {
        releaseVideo();
    }

    @Override
    public void onDestroy() {
        releaseVideo();
    }
}
