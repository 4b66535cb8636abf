/*
 * Tests Store directly against the application context: cover choice and fallback, item ordering
 * within an album, deleting albums and items together with their files, and importing legacy song
 * files. Each test gets its own Store field and creates its files inside the store's own media or
 * audio directory. Item order is read back as a string of one-letter captions.
 */
package com.belravik.mohamedgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private final Store store = new Store(RuntimeEnvironment.getApplication());

    /**
     * Temp files go inside mediaDir, where Store's deletions are checked.
     */
    private File file(String prefix) throws Exception { return File.createTempFile(prefix + "__", ".bin", store.mediaDir()); }

    /**
     * Joins captions in list order, so an album's order reads as a string such as "BAC".
     */
    private static String captions(List<Store.Item> items) {
        StringBuilder b = new StringBuilder();
        for (Store.Item it : items) b.append(it.caption);
        return b.toString();
    }

    @Test public void coverIsTheChosenItemElseTheFirstAndAVideoShowsItsPoster() throws Exception {
        long album = store.addAlbum("a");
        // An empty album has no cover path.
        assertNull(store.albums().get(0).coverPath);
        File first = file("one");
        store.addItem(album, "image", first, null, "", null);
        File video = file("vid"), poster = file("pst");
        long v = store.addItem(album, "video", video, poster, "", null);
        // With no chosen cover, the first item is the cover even though a video follows it.
        assertEquals(first.getAbsolutePath(), store.albums().get(0).coverPath);

        store.setAlbumCover(album, v);
        Store.Album a = store.albums().get(0);
        // A chosen video cover shows its poster file and sets isVideoCover.
        assertEquals(poster.getAbsolutePath(), a.coverPath);
        assertTrue(a.isVideoCover);
        assertEquals(2, a.count);

        store.deleteItem(v);
        assertFalse(video.exists());
        assertFalse(poster.exists());
        // Deleting the chosen cover item removes its video and poster files and falls back to the
        // first item.
        assertEquals(first.getAbsolutePath(), store.albums().get(0).coverPath);
        assertFalse(store.albums().get(0).isVideoCover);
    }

    @Test public void moveSwapsWithinTheAlbumAndStopsAtTheEnds() throws Exception {
        long album = store.addAlbum("a"), other = store.addAlbum("b");
        long a = store.addItem(album, "image", file("a"), null, "A", null);
        store.addItem(other, "image", file("x"), null, "X", null);
        store.addItem(album, "image", file("b"), null, "B", null);
        long c = store.addItem(album, "image", file("c"), null, "C", null);
        store.move(a, -1);
        // Moving the first item up or the last item down changes nothing.
        store.move(c, 1);
        assertEquals("ABC", captions(store.items(album)));
        store.move(a, 1);
        assertEquals("BAC", captions(store.items(album)));
        store.move(c, -1);
        assertEquals("BCA", captions(store.items(album)));
        // A position of 1 inserts D at index 1: BCA becomes BDCA.
        store.addItem(album, "image", file("d"), null, "D", 1);
        assertEquals("BDCA", captions(store.items(album)));
        // Items of the other album are untouched by these moves and inserts.
        assertEquals("X", captions(store.items(other)));
    }

    @Test public void deletingAnAlbumRemovesItsItemsAndFilesOnly() throws Exception {
        long gone = store.addAlbum("a"), kept = store.addAlbum("b");
        File f = file("a"), p = file("p"), k = file("k");
        store.addItem(gone, "video", f, p, "", null);
        store.addItem(kept, "image", k, null, "", null);
        store.deleteAlbum(gone);
        assertFalse(f.exists() || p.exists());
        assertTrue(k.exists());
        assertEquals(1, store.albums().size());
        assertEquals(1, store.itemCount());
    }

    @Test public void legacySongsGetOneRowEachAndSongsMoveAndDelete() throws Exception {
        // A file already in the audio directory but not in the song table is the legacy case.
        File old = new File(store.audioDir(), "قديمة.mp3");
        assertTrue(old.createNewFile());
        // The path of first.mp3 is recorded without creating the file.
        store.addSong("أولى", "", new File(store.audioDir(), "first.mp3").getPath());
        store.importLegacySongs();
        // Running the import twice still leaves one row for the legacy file.
        store.importLegacySongs();
        List<Store.Song> songs = store.songs();
        assertEquals(2, songs.size());
        // The legacy song is titled by its file name without extension and comes after the song
        // added before it.
        assertEquals("قديمة", songs.get(1).title);

        store.moveSong(songs.get(1).id, -1);
        // songs is the old list, so both calls move the same legacy song, and the second is a
        // no-op once it is at the top.
        store.moveSong(songs.get(1).id, -1);
        assertEquals("قديمة", store.songs().get(0).title);
        store.deleteSong(songs.get(1).id);
        assertFalse(old.exists());
        assertEquals(1, store.songs().size());
        store.importLegacySongs();
        // With its file deleted, the legacy song is not imported again.
        assertEquals(1, store.songs().size());
    }
}
