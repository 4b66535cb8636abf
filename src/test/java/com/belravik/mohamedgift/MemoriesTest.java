/*
 * Checks the album list and the album screen through long-press menus and text prompts, verifying
 * each action both in Store and in the grid. The first test also restarts the activity to show
 * that albums persist in storage. Menu choices are chosen by index, so these tests depend on the
 * order of each menu's entries.
 */
package com.belravik.mohamedgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoriesTest {

    private static GridView grid(MainActivity a) { return App.all(App.top(a), GridView.class).get(0); }

    private static void longPress(MainActivity a, int pos) {
        GridView g = grid(a);
        // Calls the listener directly with a null view and id 0, so the long-press handling must
        // go by position alone.
        g.getOnItemLongClickListener().onItemLongClick(g, null, pos, 0);
        App.settle();
    }

    @Test public void albumsAreAddedRenamedDeletedAndKeptAcrossARestart() throws Exception {
        ActivityController<MainActivity> c = App.start();
        MainActivity a = c.get();
        App.tap(a, "عالم ذكرياتنا");
        App.tap(a, "+ ألبوم");
        // A whitespace-only name still creates an album, with the default name; the second prompt
        // is trimmed to its text.
        App.answer("   ");
        App.tap(a, "+ ألبوم");
        App.answer("  البحر ");
        assertEquals(2, grid(a).getAdapter().getCount());
        assertEquals("ألبوم جديد", a.store.albums().get(0).name);

        longPress(a, 1);
        App.choose(0);
        // Renaming to blanks keeps the old name.
        App.answer("  ");
        assertEquals("البحر", a.store.albums().get(1).name);
        longPress(a, 1);
        App.choose(0);
        App.answer("الساحل");
        assertEquals("الساحل", a.store.albums().get(1).name);

        long id = a.store.albums().get(0).id;
        File f = File.createTempFile("img", ".jpg", a.store.mediaDir());
        a.store.addItem(id, "image", f, null, "", null);
        longPress(a, 0);
        App.choose(1);
        // Choice 1 asks for confirmation; answering it removes the album's item from Store and
        // deletes its file.
        App.answer();
        assertFalse(f.exists());
        assertEquals(0, a.store.itemCount());
        assertEquals(1, grid(a).getAdapter().getCount());

        // The activity is fully destroyed before a new one starts, so the second instance reads
        // albums back from storage.
        c.pause().stop().destroy();
        MainActivity b = App.start().get();
        List<Store.Album> kept = b.store.albums();
        assertEquals(1, kept.size());
        assertEquals("الساحل", kept.get(0).name);
        assertNotNull(App.find(App.top(b), "0 صورة وفيديو في 1 ألبوم"));
    }

    @Test public void albumItemsGetCaptionCoverOrderAndDelete() throws Exception {
        MainActivity a = App.start().get();
        long id = a.store.addAlbum("عيد");
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = File.createTempFile("img", ".jpg", a.store.mediaDir());
            a.store.addItem(id, "image", files[i], null, "", null);
        }
        App.tap(a, "عالم ذكرياتنا");
        grid(a).performItemClick(null, 0, id);
        App.settle();
        assertNotNull(App.find(App.top(a), "3 عنصر · 3 صورة · 0 فيديو"));

        // On an item, choices 0 to 4 are caption, cover, move later, move earlier and delete, as
        // the following assertions show.
        longPress(a, 0);
        App.choose(0);
        App.answer("  يوم حلو ");
        assertEquals("يوم حلو", a.store.items(id).get(0).caption);

        longPress(a, 2);
        App.choose(1);
        // An image item's cover path is its file's absolute path.
        assertEquals(files[2].getAbsolutePath(), a.store.albums().get(0).coverPath);

        longPress(a, 0);
        App.choose(2);
        // Moving item 0 later swaps it with item 1; moving it earlier from position 1 puts it back
        // at 0.
        assertEquals(files[1].getAbsolutePath(), a.store.items(id).get(0).file);
        longPress(a, 1);
        App.choose(3);
        assertEquals(files[0].getAbsolutePath(), a.store.items(id).get(0).file);

        longPress(a, 2);
        App.choose(4);
        App.answer();
        assertFalse(files[2].exists());
        assertEquals(2, grid(a).getAdapter().getCount());
        assertTrue(App.find(App.top(a), "2 عنصر") != null);
    }
}
