/*
 * Tests the music section: stepping and pausing through the built-in tracks, importing songs
 * through the audio picker, editing, moving and deleting them, copying lyrics, and how song links
 * behave online and offline. Every test runs with a ShadowMediaPlayer provider that gives each
 * source a ten-minute length. The current track is read from the text next to the note icon.
 */
package com.belravik.mohamedgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Before public void everySourcePlaysTenMinutes() {
        // Every data source reports 600000 ms, so playback can be prepared and stepped for any
        // uri, including the 128-byte fake songs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    private static String nowPlaying(MainActivity a) {
        TextView icon = App.find(App.top(a), "🎵");
        // Reads the second child of the row holding the note icon, which is where the current
        // title is shown.
        return ((TextView) ((ViewGroup) icon.getParent()).getChildAt(1)).getText().toString();
    }

    private static void pickSong(MainActivity a, String name) throws Exception {
        File f = App.file(a, name, 128);
        int before = a.store.songs().size();
        App.tap(a, "+ أغنية");
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("audio/*", asked.getType());
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // Import is asynchronous; the title shown is the file name without ".mp3".
        App.until(() -> a.store.songs().size() == before + 1 && App.find(App.top(a), name.replace(".mp3", "")) != null);
    }

    @Test public void tracksPlayStepAndSongsAreAddedEditedMovedAndDeleted() throws Exception {
        MainActivity a = App.start().get();
        App.tap(a, "قسم الموسيقى");
        assertEquals("نغمة ذكريات", nowPlaying(a));
        App.tap(a, "نغمة هادية");
        assertEquals("نغمة هادية", nowPlaying(a));
        App.tap(a, "⏸");
        assertNotNull(App.find(App.top(a), "▶"));
        App.tap(a, "⏭");
        assertEquals("نغمة فرح", nowPlaying(a));
        // Stepping while paused starts playback again, so the pause icon returns.
        assertNotNull(App.find(App.top(a), "⏸"));
        App.tap(a, "⏮");
        App.tap(a, "⏮");
        // Two steps back from the third built-in track reach the first.
        assertEquals("نغمة ذكريات", nowPlaying(a));

        pickSong(a, "wedding.mp3");
        pickSong(a, "beach.mp3");
        List<Store.Song> songs = a.store.songs();
        assertEquals("wedding", songs.get(0).title);
        // The picked file is copied into the store's audio directory, not kept at its original
        // path.
        assertTrue(new File(songs.get(0).path).getParentFile().equals(a.store.audioDir()));
        App.tap(a, "⏮");
        // Stepping back from the first built-in track wraps to the end of the whole list, which
        // now ends with the last imported song.
        assertEquals("beach", nowPlaying(a));

        App.tap(a, "⋮");
        App.choose(0);
        // The edit dialog takes two answers, title then artist.
        App.answer("أغنيتنا", "عمرو");
        assertEquals("أغنيتنا", a.store.songs().get(0).title);
        assertEquals("عمرو", a.store.songs().get(0).artist);
        App.tap(a, "⋮");
        App.choose(2);
        assertEquals("أغنيتنا", a.store.songs().get(1).title);

        App.tap(a, "⋮");
        App.choose(3);
        // The delete choice asks for confirmation; afterwards the song's file is gone and playback
        // falls back to the first built-in track.
        App.answer();
        assertEquals(1, a.store.songs().size());
        assertFalse(new File(songs.get(1).path).exists());
        assertNull(App.find(App.top(a), "beach"));
        assertEquals("نغمة ذكريات", nowPlaying(a));

        App.tap(a, "انسخ الكلام");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().startsWith("كتف في كتف\n"));
    }

    @Test public void songLinksOpenThePlayerOnlineAndTheNoteOffline() {
        MainActivity a = App.start().get();
        App.tap(a, "قسم الموسيقى");
        App.tap(a, Content.LINKS[0][0]);
        assertNotNull(App.find(App.top(a), "أغاني الصحاب"));
        assertNull(App.find(App.top(a), "قسم الموسيقى"));
        App.tap(a, "افتحها على يوتيوب ↗");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent's data is a watch URL built from the link's third field.
        assertEquals("https://www.youtube.com/watch?v=" + Content.LINKS[0][2], view.getDataString());
        a.onBackPressed();
        App.settle();
        // Two back presses close the link page and then the music section.
        a.onBackPressed();
        App.settle();

        // A null active network is taken as offline, so the section shows its offline note and a
        // link tap only toasts and stays put.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        App.tap(a, "قسم الموسيقى");
        assertNotNull(App.find(App.top(a), "مفيش نت دلوقتي"));
        App.tap(a, Content.LINKS[1][0]);
        assertEquals("محتاج نت عشان تسمعها", ShadowToast.getTextOfLatestToast());
        assertNotNull(App.find(App.top(a), "قسم الموسيقى"));
    }
}
