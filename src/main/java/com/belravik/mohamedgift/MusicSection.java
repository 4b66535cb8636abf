/*
 * Plays the three tracks bundled in the app's assets and any songs the user has added, on one
 * screen that also lists link-based songs and shows a lyric card. The shared state is the tracks
 * list, the selected index, the current MediaPlayer and the prepared flag. build creates the views
 * and then calls loadTracks, which fills the list and the now-playing labels. Row taps, prev/next
 * and track completion all set index and call open, which releases the old player, prepares a new
 * one synchronously, starts it and posts the tick loop that drives the seek bar and clock.
 * pickSong launches the system picker; onActivityResult copies the chosen file on a background
 * thread, stores it, then reloads the list on the main thread.
 */
package com.belravik.mohamedgift;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/** Music player: bundled tracks (assets/music/), user-added songs, song links and a lyrics card. */
class MusicSection extends Section {

    /**
     * One playable entry. path is either an "asset:"-prefixed asset name or a file path. songId is
     * set only for songs read from the store, so builtin entries keep the default 0. builtin hides
     * the edit menu in renderList.
     */
    private static final class Track {
        String title; String path; long songId; boolean builtin; String artist;
    }

    /**
     * The "asset:" prefix is how open tells assets from files. For example, "music/track1.mp3"
     * becomes "asset:music/track1.mp3", and open strips the prefix again before calling openFd.
     */
    private static Track builtin(String title, String assetName) {
        Track t = new Track();
        t.title = title; t.path = "asset:" + assetName; t.builtin = true;
        t.artist = "نغمة من التطبيق";
        return t;
    }

    /**
     * Null when nothing is loaded; release always resets it to null.
     */
    private MediaPlayer player;
    /**
     * Drives the tick loop. release clears every callback on this handler, and that is what stops
     * the loop.
     */
    private final Handler handler = new Handler();
    /**
     * Matched in onActivityResult so results from other requests are ignored.
     */
    private static final int REQ_AUDIO = 6001;

    private SeekBar seek;
    private TextView nowPlaying;
    private TextView nowArtist;
    private TextView clock;
    private TextView playButton;
    private LinearLayout list;
    private final List<Track> tracks = new ArrayList<>();
    /**
     * Position in tracks of the selected entry. loadTracks moves it with its track, or to 0 when
     * the track is gone, and change keeps it in range with a modulo.
     */
    private int index = 0;
    /**
     * True only between a successful prepare in open and the next release. tick, the seek listener
     * and toggle all check it before they touch the player.
     */
    private boolean prepared = false;

    /**
     * Reposts itself every 500 ms only while a prepared player exists, so it stops as soon as
     * release runs. Progress is per-mille of the duration, matching the seek bar max of 1000: pos
     * 30,000 with dur 120,000 gives 250. The long cast is needed because pos * 1000 overflows an
     * int past about 35 minutes; for example, 2,400,000 ms * 1000 is larger than
     * Integer.MAX_VALUE.
     */
    private final Runnable tick = new Runnable() {
        @Override public void run() {
            if (player != null && prepared) {
                try {
                    int pos = player.getCurrentPosition(); int dur = player.getDuration();
                    if (dur > 0) { seek.setProgress((int) ((long) pos * 1000 / dur)); clock.setText(fmt(pos) + " / " + fmt(dur)); }
                } catch (Throwable ignored) { }
                handler.postDelayed(this, 500);
            }
        }
    };

    MusicSection(MainActivity a) { super(a); }

    /**
     * Assigns the widget fields (nowPlaying, nowArtist, clock, seek, playButton, list) before
     * loadTracks runs at the end, because loadTracks writes into them through renderList and
     * showNow.
     */
    @Override protected View build() {
        LinearLayout root = Ui.column(act);
        root.setBackgroundColor(0xFF07070A);

        // The back action pops this section, and the "+" action opens the audio picker.
        root.addView(Ui.topBar(act, "قسم الموسيقى", new Runnable() { public void run() { act.pop(); } },
                "+ أغنية", new Runnable() { public void run() { pickSong(); } }));

        ScrollView scroll = new ScrollView(act);
        LinearLayout col = Ui.column(act);
        int p = Ui.dp(act, 16);
        col.setPadding(p, Ui.dp(act, 6), p, Ui.dp(act, 26));

        // Now-playing card
        LinearLayout np = Ui.column(act);
        np.setGravity(Gravity.CENTER);
        int pad = Ui.dp(act, 18); np.setPadding(pad, pad, pad, pad);
        np.setBackground(Ui.vgrad(0xFF241C10, 0xFF12100C, Ui.dp(act, 22),
                Ui.dp(act, 1), 0x99D4AF37));

        TextView icon = Ui.text(act, "🎵", 34, 0xFFF7E39B, Theme.body());
        icon.setGravity(Gravity.CENTER);
        np.addView(icon);

        nowPlaying = Ui.text(act, "", 15, 0xFFF6F2E9, Theme.bold());
        nowPlaying.setGravity(Gravity.CENTER);
        nowPlaying.setPadding(0, Ui.dp(act, 10), 0, 0);
        np.addView(nowPlaying);
        nowArtist = Ui.text(act, "", 12, 0xFFD4AF37, Theme.body());
        nowArtist.setGravity(Gravity.CENTER);
        nowArtist.setPadding(0, Ui.dp(act, 2), 0, 0);
        np.addView(nowArtist);

        clock = Ui.text(act, "0:00 / 0:00", 12, 0xFF807A6E, Theme.body());
        clock.setGravity(Gravity.CENTER);
        clock.setTextDirection(View.TEXT_DIRECTION_LTR);
        clock.setPadding(0, Ui.dp(act, 4), 0, 0);
        np.addView(clock);

        // A max of 1000 makes the progress value a per-mille fraction of the track, shared with
        // tick and the listener below.
        seek = new SeekBar(act); seek.setMax(1000);
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        sp.topMargin = Ui.dp(act, 12); np.addView(seek, sp);
        // Seeks only on user drags. The setProgress calls from tick arrive with fromUser false, so
        // they never cause a seek. Example: prog 500 on a 200,000 ms track seeks to 100,000 ms.
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int prog, boolean fromUser) {
                if (fromUser && prepared && player != null)
                    player.seekTo((int) ((long) player.getDuration() * prog / 1000));
            }
            public void onStartTrackingTouch(SeekBar s) { }
            public void onStopTrackingTouch(SeekBar s) { }
        });

        LinearLayout controls = Ui.row(act);
        controls.setGravity(Gravity.CENTER);
        TextView prev = Ui.button(act, "⏮", 0x22FFFFFF, 0xFFF6F2E9);
        prev.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { change(-1); } });
        playButton = Ui.goldButton(act, "▶");
        playButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { toggle(); } });
        TextView next = Ui.button(act, "⏭", 0x22FFFFFF, 0xFFF6F2E9);
        next.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { change(1); } });
        // prev and next share these margins; the play button between them gets plain wrap-content
        // params.
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        cp.leftMargin = Ui.dp(act, 8); cp.rightMargin = Ui.dp(act, 8); cp.topMargin = Ui.dp(act, 12);
        controls.addView(prev, cp);
        controls.addView(playButton, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        controls.addView(next, cp);
        np.addView(controls);
        col.addView(np); Ui.fadeUp(np, 60);

        TextView note = Ui.text(act, "التلات نغمات دول معمولين مخصوص للتطبيق. دوس «+ أغنية» واختار "
                + "أي أغنية من موبايلك، وهتتنسخ جوه التطبيق وتفضل موجودة. تقدر تغيّر اسمها والفنان، "
                + "ترتبها فوق وتحت، أو تمسحها.", 12, 0xFF807A6E, Theme.body());
        note.setGravity(Gravity.CENTER);
        note.setLineSpacing(Ui.dp(act, 4), 1.15f);
        LinearLayout.LayoutParams noteLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT); noteLp.topMargin = Ui.dp(act, 14);
        col.addView(note, noteLp);

        // Kept in a field so renderList can clear it and refill it after each reload or selection.
        list = Ui.column(act);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT); lp.topMargin = Ui.dp(act, 18);
        col.addView(list, lp);

        col.addView(linksBlock());
        // كلمات الأغنية
        col.addView(lyricCard());

        scroll.addView(col);
        // Zero height with weight 1 lets the scroll area take all the height left under the top
        // bar.
        root.addView(scroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));

        loadTracks();
        return root;
    }

    /** Reload builtin assets + user songs from the store */
    private void loadTracks() {
        // Rebuilds the list from scratch: the three builtins always come first, followed by stored
        // songs in the order store.songs returns them. The first stored song therefore sits at
        // index 3. importLegacySongs runs before the songs are read so that its result appears in
        // the same pass.
        Track was = index < tracks.size() ? tracks.get(index) : null;
        tracks.clear();
        tracks.add(builtin("نغمة ذكريات", "music/track1.mp3"));
        tracks.add(builtin("نغمة هادية", "music/track2.mp3"));
        tracks.add(builtin("نغمة فرح", "music/track3.mp3"));
        store.importLegacySongs();
        for (Store.Song s : store.songs()) {
            Track t = new Track();
            t.title = s.title; t.artist = s.artist; t.path = s.path; t.songId = s.id;
            tracks.add(t);
        }
        // The selection follows its track to its new place; after a deletion of that track it
        // falls back to the first builtin.
        index = 0;
        for (int i = 0; was != null && i < tracks.size(); i++)
            if (tracks.get(i).songId == was.songId && TextUtils.equals(tracks.get(i).path, was.path)) index = i;
        renderList();
        showNow();
    }

    /**
     * Updates only the labels and does not touch playback. An empty or null artist shows the fixed
     * placeholder, as the list rows do.
     */
    private void showNow() {
        if (tracks.isEmpty()) { nowPlaying.setText(""); nowArtist.setText(""); return; }
        Track t = tracks.get(index);
        nowPlaying.setText(t.title);
        nowArtist.setText(t.artist != null && !t.artist.isEmpty() ? t.artist : "بدون فنان");
    }

    /**
     * Returns early when list is not built yet. Otherwise it drops all rows and recreates one per
     * track, styling the row at index as active.
     */
    private void renderList() {
        if (list == null) return;
        list.removeAllViews();
        for (int i = 0; i < tracks.size(); i++) {
            final Track t = tracks.get(i);
            boolean active = (i == index);
            final LinearLayout row = Ui.row(act);
            int p = Ui.dp(act, 13); row.setPadding(p, p, p, p);
            row.setBackground(Ui.round(active ? 0xFF241C10 : 0xFF15151C, Ui.dp(act, 14),
                    Ui.dp(act, 1), active ? 0x99D4AF37 : 0x22D4AF37));

            // The active row shows a play glyph; other rows show a 1-based number, so index 0
            // shows "1".
            TextView num = Ui.text(act, active ? "▶" : String.valueOf(i + 1), 12,
                    active ? 0xFFF7E39B : 0xFF807A6E, Theme.bold());
            num.setGravity(Gravity.CENTER);
            row.addView(num, new LinearLayout.LayoutParams(Ui.dp(act, 24), Ui.dp(act, 24)));

            LinearLayout meta = Ui.column(act);
            TextView name = Ui.text(act, t.title, 14, active ? 0xFFF6F2E9 : 0xFFB9B2A4, Theme.body());
            name.setSingleLine(true); name.setEllipsize(TextUtils.TruncateAt.END);
            meta.addView(name);
            String sub = (t.artist != null && !t.artist.isEmpty()) ? t.artist : "بدون فنان";
            TextView artistLine = Ui.text(act, sub, 11, 0xFF807A6E, Theme.body());
            artistLine.setSingleLine(true);
            artistLine.setEllipsize(TextUtils.TruncateAt.END);
            meta.addView(artistLine);
            LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1);
            mp.rightMargin = Ui.dp(act, 10);
            row.addView(meta, mp);

            // Only stored songs get the ⋮ menu, because move, edit and delete all act on a store
            // songId.
            if (!t.builtin) {
                TextView more = Ui.text(act, "⋮", 20, 0xFFD4AF37, Theme.bold());
                more.setGravity(Gravity.CENTER);
                more.setPadding(Ui.dp(act, 8), 0, Ui.dp(act, 8), 0);
                more.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { songMenu(t); }
                });
                row.addView(more);
            }

            // A final copy of i for the listener. A tap selects the row, starts it through open,
            // and then re-renders so the highlight moves.
            final int pos = i;
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { index = pos; open(); renderList(); }
            });
            Ui.press(row);
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            rp.topMargin = Ui.dp(act, 8);
            list.addView(row, rp);
        }
    }

    /**
     * The item position maps to an action: 0 edits, 1 moves up (-1), 2 moves down (+1), and any
     * other position deletes. After each move, loadTracks re-reads the order from the store.
     */
    private void songMenu(final Track t) {
        final String[] opts = {"تعديل الاسم والفنان", "طلّعها فوق", "نزّلها تحت", "امسحها"};
        new AlertDialog.Builder(act, android.R.style.Theme_Material_Dialog_Alert)
            .setTitle(t.title)
            .setItems(opts, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    if (which == 0) editSong(t);
                    else if (which == 1) { store.moveSong(t.songId, -1); loadTracks(); }
                    else if (which == 2) { store.moveSong(t.songId, +1); loadTracks(); }
                    else deleteSong(t);
                }
            }).show();
    }

    /**
     * Pre-fills both fields from the track, showing a null artist as empty. Save passes the raw
     * text to store.updateSong and reloads; cancel changes nothing.
     */
    private void editSong(final Track t) {
        LinearLayout box = Ui.column(act);
        int pad = Ui.dp(act, 18); box.setPadding(pad, Ui.dp(act, 6), pad, 0);
        box.addView(Ui.text(act, "اسم الأغنية", 12, 0xFFD4AF37, Theme.body()));
        final EditText title = new EditText(act);
        title.setText(t.title); title.setTextColor(0xFFF6F2E9); title.setHintTextColor(0xFF807A6E);
        title.setTypeface(Theme.body()); title.setTextSize(15f); title.setInputType(InputType.TYPE_CLASS_TEXT);
        box.addView(title);
        TextView la = Ui.text(act, "الفنان", 12, 0xFFD4AF37, Theme.body());
        la.setPadding(0, Ui.dp(act, 10), 0, 0);
        box.addView(la);
        final EditText artist = new EditText(act);
        artist.setText(t.artist == null ? "" : t.artist);
        artist.setHint("مثلاً: عمرو دياب");
        artist.setTextColor(0xFFF6F2E9); artist.setHintTextColor(0xFF807A6E);
        artist.setTypeface(Theme.body()); artist.setTextSize(15f); artist.setInputType(InputType.TYPE_CLASS_TEXT);
        box.addView(artist);

        new AlertDialog.Builder(act, android.R.style.Theme_Material_Dialog_Alert)
            .setTitle("تعديل الأغنية").setView(box)
            .setPositiveButton("حفظ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int w) {
                    store.updateSong(t.songId, title.getText().toString(), artist.getText().toString());
                    loadTracks();
                }
            })
            .setNegativeButton("إلغاء", null).show();
    }

    /**
     * Runs only after the user confirms. If the selected track is the one being deleted, release
     * stops playback before the store removes the song, and the reload then selects the first
     * builtin; otherwise the selection stays on its track.
     */
    private void deleteSong(final Track t) {
        Ui.confirm(act, "مسح الأغنية", "هتتشال من التطبيق خالص. متأكد؟", new Runnable() {
            public void run() {
                if (index < tracks.size() && tracks.get(index).songId == t.songId) release();
                store.deleteSong(t.songId);
                loadTracks();
                Ui.toast(act, "اتمسحت");
            }
        });
    }

    /** بطاقة كلمات الأغنية — "كتف في كتف"، شعر مكتوب */
    private View lyricCard() {
        // Builds a fixed card with a title, the lyric text and a copy button; tapping the card
        // itself also copies.
        LinearLayout card = Ui.column(act);
        int pad = Ui.dp(act, 18); card.setPadding(pad, pad, pad, pad);
        card.setBackground(Ui.vgrad(0xFF1A1509, 0xFF0C0B08, Ui.dp(act, 22),
                Ui.dp(act, 1), 0x99D4AF37));

        // زخرفة خفيفة فوق العنوان
        View orn = new View(act); orn.setBackgroundColor(0x66D4AF37);
        LinearLayout.LayoutParams ornP = new LinearLayout.LayoutParams(MATCH_PARENT, Ui.dp(act, 1));
        card.addView(orn, ornP);

        TextView tag = Ui.text(act, "كلام مكتوب ليك", 10, 0xFFD4AF37, Theme.body());
        tag.setGravity(Gravity.CENTER);
        tag.setPadding(0, Ui.dp(act, 12), 0, 0);
        card.addView(tag);

        TextView title = Ui.text(act, "كتف في كتف", 24, 0xFFF7E39B, Theme.serif());
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, Ui.dp(act, 6), 0, Ui.dp(act, 4));
        card.addView(title);

        // A short 60 dp divider centered under the title.
        View line = new View(act); line.setBackgroundColor(0x44D4AF37);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Ui.dp(act, 60), Ui.dp(act, 1));
        lp.gravity = Gravity.CENTER_HORIZONTAL; lp.topMargin = Ui.dp(act, 4); lp.bottomMargin = Ui.dp(act, 14);
        card.addView(line, lp);

        TextView lyrics = Ui.text(act,
            "الدنيا لفّت بينا ودارت كتير\n"
            + "شوفنا ناس كتير اتغيّروا وغيروا\n"
            + "وانت في مكانك زي ما انت\n"
            + "وانا جنبك ما بعدتش المشوار\n\n"
            + "صاحبي يا صاحبي، انت اللي جنبي\n"
            + "لو الدنيا ضاقت، انت اللي في قلبي\n"
            + "عمرك ما قلتلي سيبها وامشي\n"
            + "وانا عمري ما هسيبك لوحدك\n\n"
            + "ضحكنا على اللي يزعّلنا، ضحكنا\n"
            + "وقعدنا نحكي لحد ما الشمس تطلع\n"
            + "ولو الدنيا خدت مني حاجة، انت عوّضت\n"
            + "ولو قصّرت معاك، انت اللي سامحت\n\n"
            + "صاحبي يا صاحبي، انت اللي جنبي\n"
            + "لو الدنيا ضاقت، انت اللي في قلبي\n"
            + "عمرك ما قلتلي سيبها وامشي\n"
            + "وانا عمري ما هسيبك لوحدك\n\n"
            + "مش محتاج منك غير كلمة\n"
            + "ومش محتاج أقولك انت أخويا\n"
            + "اللي بينا أكبر من الكلام\n"
            + "وأكبر من أي يوم هيفوت علينا\n\n"
            + "صاحبي يا صاحبي، انت اللي جنبي\n"
            + "وانا عمري ما هسيبك لوحدك", 16, 0xFFF6F2E9, Theme.serif());
        lyrics.setGravity(Gravity.CENTER);
        lyrics.setLineSpacing(Ui.dp(act, 7), 1.35f);
        // Forces right-to-left direction for the Arabic lines, whatever the layout direction
        // around it.
        lyrics.setTextDirection(View.TEXT_DIRECTION_RTL);
        card.addView(lyrics);

        // زخرفة تقفيل
        View orn2 = new View(act); orn2.setBackgroundColor(0x66D4AF37);
        LinearLayout.LayoutParams orn2P = new LinearLayout.LayoutParams(MATCH_PARENT, Ui.dp(act, 1));
        orn2P.topMargin = Ui.dp(act, 16);
        card.addView(orn2, orn2P);

        TextView copy = Ui.button(act, "انسخ الكلام", 0x22D4AF37, 0xFFF7E39B);
        copy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { copyLyric(); }
        });
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        cp.gravity = Gravity.CENTER_HORIZONTAL; cp.topMargin = Ui.dp(act, 14);
        card.addView(copy, cp);
        card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { copyLyric(); }
        });

        // Layout params are set on the card itself because build adds it with addView(View) and no
        // params.
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        rp.topMargin = Ui.dp(act, 26); card.setLayoutParams(rp);
        return card;
    }

    /**
     * Puts the title plus the full lyric text on the clipboard, with the title as the clip label.
     * Any Throwable, including a failed service lookup, ends in the failure toast instead of a
     * crash.
     */
    private void copyLyric() {
        try {
            ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
            String text =
                "كتف في كتف\n\n"
                + "الدنيا لفّت بينا ودارت كتير\n"
                + "شوفنا ناس كتير اتغيّروا وغيروا\n"
                + "وانت في مكانك زي ما انت\n"
                + "وانا جنبك ما بعدتش المشوار\n\n"
                + "صاحبي يا صاحبي، انت اللي جنبي\n"
                + "لو الدنيا ضاقت، انت اللي في قلبي\n"
                + "عمرك ما قلتلي سيبها وامشي\n"
                + "وانا عمري ما هسيبك لوحدك\n\n"
                + "ضحكنا على اللي يزعّلنا، ضحكنا\n"
                + "وقعدنا نحكي لحد ما الشمس تطلع\n"
                + "ولو الدنيا خدت مني حاجة، انت عوّضت\n"
                + "ولو قصّرت معاك، انت اللي سامحت\n\n"
                + "صاحبي يا صاحبي، انت اللي جنبي\n"
                + "لو الدنيا ضاقت، انت اللي في قلبي\n"
                + "عمرك ما قلتلي سيبها وامشي\n"
                + "وانا عمري ما هسيبك لوحدك\n\n"
                + "مش محتاج منك غير كلمة\n"
                + "ومش محتاج أقولك انت أخويا\n"
                + "اللي بينا أكبر من الكلام\n"
                + "وأكبر من أي يوم هيفوت علينا\n\n"
                + "صاحبي يا صاحبي، انت اللي جنبي\n"
                + "وانا عمري ما هسيبك لوحدك";
            cm.setPrimaryClip(ClipData.newPlainText("كتف في كتف", text));
            Ui.toast(act, "اتنسخ كله ❤️");
        } catch (Throwable t) {
            Ui.toast(act, "معلش، مقدرتش أنسخ");
        }
    }

    /**
     * Builds one row per Content.LINKS entry. link[0] is the title line and link[1] the second
     * line, and all three values are passed to SongPlayerSection when the row is tapped.
     */
    private View linksBlock() {
        LinearLayout col = Ui.column(act);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lp.topMargin = Ui.dp(act, 26); col.setLayoutParams(lp);

        col.addView(Ui.text(act, "أغاني الصحاب", 16, 0xFFF7E39B, Theme.bold()));
        TextView sub = Ui.text(act, "دوس على أي أغنية وهتشتغل جوه التطبيق على طول. "
                + "الأغاني دي مش محفوظة جوه التطبيق — بتتسمع من يوتيوب.", 11,
                0xFF807A6E, Theme.body());
        sub.setLineSpacing(Ui.dp(act, 3), 1.15f);
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        sp.topMargin = Ui.dp(act, 3); sp.bottomMargin = Ui.dp(act, 10);
        col.addView(sub, sp);

        // Checked once when the block is built. Row colors, tap behavior and the offline note keep
        // this value until the section is built again.
        final boolean on = Ui.online(act);
        for (final String[] link : Content.LINKS) {
            LinearLayout row = Ui.row(act);
            int p = Ui.dp(act, 12); row.setPadding(p, p, p, p);
            row.setBackground(Ui.round(0xFF15151C, Ui.dp(act, 14), Ui.dp(act, 1),
                    on ? 0x33D4AF37 : 0x14FFFFFF));

            LinearLayout icon = Ui.column(act);
            icon.setGravity(Gravity.CENTER);
            icon.setBackground(Ui.round(on ? 0x33D4AF37 : 0x14FFFFFF, Ui.dp(act, 10)));
            TextView arrow = Ui.text(act, "▶", 14, on ? 0xFFF7E39B : 0xFF807A6E, Theme.bold());
            arrow.setGravity(Gravity.CENTER);
            icon.addView(arrow, new LinearLayout.LayoutParams(Ui.dp(act, 40), Ui.dp(act, 40)));
            row.addView(icon, new LinearLayout.LayoutParams(Ui.dp(act, 40), Ui.dp(act, 40)));

            LinearLayout meta = Ui.column(act);
            TextView nm = Ui.text(act, link[0], 14, on ? 0xFFF6F2E9 : 0xFF807A6E, Theme.body());
            nm.setSingleLine(true); nm.setEllipsize(TextUtils.TruncateAt.END);
            meta.addView(nm);
            TextView ps = Ui.text(act, link[1], 11, on ? 0xFF807A6E : 0xFF6B6B6B, Theme.body());
            ps.setSingleLine(true); ps.setEllipsize(TextUtils.TruncateAt.END);
            meta.addView(ps);
            LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1);
            mp.rightMargin = Ui.dp(act, 10); mp.leftMargin = Ui.dp(act, 10);
            row.addView(meta, mp);

            TextView badge = Ui.text(act, "يوتيوب", 9, on ? 0xFFD4AF37 : 0xFF807A6E, Theme.body());
            badge.setGravity(Gravity.CENTER);
            badge.setPadding(Ui.dp(act, 7), Ui.dp(act, 3), Ui.dp(act, 7), Ui.dp(act, 3));
            badge.setBackground(Ui.round(0x1FD4AF37, Ui.dp(act, 10), Ui.dp(act, 1),
                    on ? 0x44D4AF37 : 0x22FFFFFF));
            row.addView(badge);

            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Online, a tap pushes a player section for this link; offline, it only shows
                    // a toast.
                    if (on) act.push(new SongPlayerSection(act, link[0], link[1], link[2]));
                    else Ui.toast(act, "محتاج نت عشان تسمعها");
                }
            });
            // Press feedback is added only when the row can actually open something.
            if (on) Ui.press(row);
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            rp.topMargin = Ui.dp(act, 8); col.addView(row, rp);
        }
        // The offline note goes after all the rows.
        if (!on) {
            TextView off = Ui.text(act, "مفيش نت دلوقتي — الأغاني هتشتغل أول ما النت يرجع.",
                    11, 0xFFB08A5A, Theme.body());
            off.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams np = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            np.topMargin = Ui.dp(act, 8); col.addView(off, np);
        }
        return col;
    }

    /**
     * Wraps around in both directions. Adding the size before the modulo keeps the result
     * non-negative: with 4 tracks, (0 - 1 + 4) % 4 = 3. The new track always starts playing.
     */
    private void change(int delta) {
        if (tracks.isEmpty()) return;
        index = (index + delta + tracks.size()) % tracks.size();
        open(); renderList();
    }

    /**
     * With no prepared player, the current track starts from the beginning through open. Otherwise
     * it switches between pause and start and updates the glyph to match.
     */
    private void toggle() {
        if (player == null || !prepared) { open(); return; }
        if (player.isPlaying()) { player.pause(); playButton.setText("▶"); }
        else { player.start(); playButton.setText("⏸"); }
    }

    /**
     * Releases first so only one player exists at a time. prepare is synchronous, so the file is
     * loaded on the calling thread. Any failure leaves prepared false and shows a toast, and tick
     * is never posted.
     */
    private void open() {
        release();
        if (tracks.isEmpty()) return;
        Track t = tracks.get(index);
        showNow();
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Assets are read through a file descriptor range inside the APK; other paths go
            // straight to setDataSource.
            if (t.path.startsWith("asset:")) {
                String asset = t.path.substring("asset:".length());
                try {
                    AssetFileDescriptor afd = act.getAssets().openFd(asset);
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                } catch (Throwable e) {
                    // openFd throws for assets stored compressed in the APK. The fallback copies
                    // the asset to a cache file and plays it by path.
                    File local = copyAsset(asset);
                    player.setDataSource(local.getAbsolutePath());
                }
            } else {
                player.setDataSource(t.path);
            }
            player.prepare();
            // Set before start and before posting tick, because tick and the seek listener do
            // nothing until it is true.
            prepared = true;
            player.start();
            playButton.setText("⏸");
            // On completion the next track starts, wrapping to the first after the last, so the
            // list loops.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) { change(1); }
            });
            handler.post(tick);
        } catch (Throwable e) {
            prepared = false;
            Ui.toast(act, "معلش، الملف ده مش بيتشغل");
        }
    }

    /**
     * The cache name comes from the asset name's hashCode, so each asset maps to one stable file.
     * An existing non-empty copy is reused without reading the asset again. The copy uses a 64 KiB
     * buffer until read returns -1 at end of stream.
     */
    private File copyAsset(String asset) throws Exception {
        File out = new File(act.getCacheDir(), "music_" + asset.hashCode() + ".mp3");
        if (out.exists() && out.length() > 0) return out;
        java.io.InputStream in = act.getAssets().open(asset);
        java.io.OutputStream os = new java.io.FileOutputStream(out);
        try {
            byte[] buf = new byte[65536]; int r;
            while ((r = in.read(buf)) > 0) os.write(buf, 0, r);
        } finally { try { os.close(); } catch (Throwable ignored) { } in.close(); }
        return out;
    }

    /**
     * Turns milliseconds into m:ss, padding seconds to two digits. Example: 125,000 gives s=125,
     * m=2, s=5 and "2:05". Minutes are not split into hours, so 3,725,000 gives "62:05".
     */
    private static String fmt(int ms) {
        int s = ms / 1000; int m = s / 60; s = s % 60;
        return m + ":" + (s < 10 ? "0" + s : String.valueOf(s));
    }

    /**
     * Opens the system document picker, limited to audio. The result comes back to
     * onActivityResult under REQ_AUDIO. If no app can handle the request, the user sees a toast
     * instead.
     */
    private void pickSong() {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("audio/*");
        try { act.startActivityForResult(i, REQ_AUDIO); }
        catch (Throwable t) { Ui.toast(act, "مش لاقي تطبيق يفتح الصوتيات"); }
    }

    /**
     * Prefers the provider's display name, then the URI's last path segment, then a fixed default.
     * An extension is cut only when the dot is not the first character: "song.mp3" becomes "song",
     * but ".mp3" is kept. The result is then passed through Ui.clip with 60.
     */
    private String pickedName(Uri uri) {
        String name = null;
        try {
            Cursor c = act.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (c != null) { try { if (c.moveToNext()) name = c.getString(0); } finally { c.close(); } }
        } catch (Throwable ignored) { }
        if (name == null || name.trim().isEmpty()) name = uri.getLastPathSegment();
        if (name == null || name.trim().isEmpty()) name = "أغنية";
        int dot = name.lastIndexOf('.');
        if (dot > 0) name = name.substring(0, dot);
        return Ui.clip(name, 60);
    }

    /**
     * Ignores other request codes, cancellations and results without a URI. The name is resolved
     * before the thread starts. The file copy runs on a thread named "song" so the UI does not
     * block.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_AUDIO || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) return;
        final Uri uri = data.getData();
        final String name = pickedName(uri);
        Ui.toast(act, "بضيف الأغنية…");
        new Thread(new Runnable() { public void run() {
            try {
                File dir = store.audioDir();
                // The current time in milliseconds gives each copy its own name, and the extension
                // is ".mp3" whatever the source format.
                File out = new File(dir, "song_" + System.currentTimeMillis() + ".mp3");
                java.io.InputStream in = act.getContentResolver().openInputStream(uri);
                java.io.OutputStream os = new java.io.FileOutputStream(out);
                try {
                    byte[] buf = new byte[65536]; int r;
                    while ((r = in.read(buf)) > 0) os.write(buf, 0, r);
                } finally { try { os.close(); } catch (Throwable ignored) { } in.close(); }
                // The song is stored with an empty artist, which the ⋮ menu can edit later.
                store.addSong(name, "", out.getAbsolutePath());
                // loadTracks touches views, so the reload and toast are posted back to the main
                // thread.
                Ui.onMain(new Runnable() { public void run() {
                    loadTracks();
                    Ui.toast(act, "اتضافت ❤️ اكتب اسمها والفنان من ⋮");
                }});
            } catch (Throwable t) {
                Ui.onMain(new Runnable() { public void run() { Ui.toast(act, "معلش، الأغنية دي مش اتضافت"); }});
            }
        }}, "song").start();
    }

    /**
     * Removing every handler callback stops the tick loop. stop and release each have their own
     * try, so a failing stop still lets release run. Clearing prepared makes tick and the seek
     * listener ignore any stale player.
     */
    private void release() {
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            try { player.stop(); } catch (Throwable ignored) { }
            try { player.release(); } catch (Throwable ignored) { }
            player = null;
        }
        prepared = false;
    }

    /**
     * Hiding only pauses and keeps the prepared player, so toggle resumes from the same position.
     * Destroying releases it completely.
     */
    @Override public void onHide() { if (player != null && player.isPlaying()) { player.pause(); if (playButton != null) playButton.setText("▶"); } }
    @Override public void onDestroy() { release(); }
}
