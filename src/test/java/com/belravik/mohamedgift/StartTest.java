/*
 * Covers start-up and navigation: the splash screen holds for a while and then gives way to a home
 * screen whose counts come from data already in storage, and back or the arrow button pops
 * sections to home. At home, pop does nothing and back finishes the activity. The screen stack is
 * checked through the host's child count.
 */
package com.belravik.mohamedgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test public void splashGivesWayToHomeWithTheCounts() throws Exception {
        // A separate Store seeds the data and is closed before the activity starts, so the home
        // counts must be read back from storage.
        Store s = new Store(RuntimeEnvironment.getApplication());
        long album = s.addAlbum("رحلة");
        File f = File.createTempFile("img", ".jpg");
        s.addItem(album, "image", f, null, "", null);
        // Adding the same file twice makes two items, which is where the count of 2 comes from.
        s.addItem(album, "image", f, null, "", null);
        s.close();

        // Built directly rather than through App.start, so the splash can be seen before home
        // appears.
        ActivityController<MainActivity> c = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        App.settle();
        // The splash holds for 2800 ms even once the preload is done.
        assertNull(App.find(App.top(c.get()), "عالم ذكرياتنا"));
        assertNotNull(App.find(App.top(c.get()), "من أخوك كريم"));
        App.until(() -> App.find(App.top(c.get()), "عالم ذكرياتنا") != null);
        View home = App.top(c.get());
        // Home replaces the splash instead of being stacked over it.
        assertEquals(1, App.host(c.get()).getChildCount());
        assertNotNull(App.find(home, "2 صورة وفيديو في 1 ألبوم"));
        assertNotNull(App.find(home, Content.LINKS.length + " أغاني صحاب"));
        assertNotNull(App.find(home, "شات بينك وبين سامر"));
        assertNotNull(App.find(home, "آخر كلمة لك"));
    }

    @Test public void backPopsSectionsButNeverHome() {
        ActivityController<MainActivity> c = App.start();
        MainActivity a = c.get();
        View home = App.top(a);
        App.tap(a, "عالم ذكرياتنا");
        assertNotNull(App.find(App.top(a), "+ ألبوم"));
        a.onBackPressed();
        App.settle();
        assertSame(home, App.top(a));

        App.tap(a, "قسم الموسيقى");
        App.tap(a, "→");
        assertSame(home, App.top(a));

        // pop at home leaves the same home view on top.
        a.pop();
        App.settle();
        assertSame(home, App.top(a));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Finishing from home keeps its single screen in the host.
        assertEquals(1, App.host(a).getChildCount());
    }
}
