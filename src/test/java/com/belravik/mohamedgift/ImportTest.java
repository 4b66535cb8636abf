package com.belravik.mohamedgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImportTest.Frames.class)
public class ImportTest {

    /** A video here is any file; a non-empty one has a frame, an empty one has none. */
    @Implements(MediaMetadataRetriever.class)
    public static class Frames extends ShadowMediaMetadataRetriever {
        private String path;
        @Implementation protected void setDataSource(String p) { path = p; }
        @Implementation protected Bitmap getFrameAtTime(long us, int option) {
            return new File(path).length() > 0 ? Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888) : null;
        }
    }

    private static Uri picture(MainActivity a, String name) throws Exception {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return Uri.fromFile(f);
    }

    private static Uri video(MainActivity a, String name, int bytes) throws Exception {
        return Uri.fromFile(App.file(a, name, bytes));
    }

    /** Picks through the album's "+ إضافة" menu and hands back the uris as the picker would. */
    private static void pick(MainActivity a, int which, Uri... uris) {
        App.tap(a, "+ إضافة");
        App.choose(which);
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.getAction());
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        Intent back = new Intent();
        back.setClipData(clip);
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, back);
    }

    private static MainActivity openAlbum(String... pictures) throws Exception {
        MainActivity a = App.start().get();
        long id = a.store.addAlbum("رحلة");
        for (String n : pictures) a.store.addItem(id, "image", new File(picture(a, n).getPath()), null, n, null);
        App.tap(a, "عالم ذكرياتنا");
        GridView g = App.all(App.top(a), GridView.class).get(0);
        g.performItemClick(null, 0, id);
        App.settle();
        return a;
    }

    @Test public void picturesAndVideosAreImportedAndABadDocumentIsSkipped() throws Exception {
        MainActivity a = openAlbum();
        long id = a.store.albums().get(0).id;
        pick(a, 0, picture(a, "one.png"), Uri.parse("content://nowhere/doc/7"), picture(a, "two.png"));
        App.until(() -> ShadowToast.getTextOfLatestToast().startsWith("تمت"));
        assertEquals("تمت إضافة 2 ❤️", ShadowToast.getTextOfLatestToast());

        pick(a, 1, video(a, "clip.mp4", 64), video(a, "broken.mp4", 0));
        App.until(() -> a.store.items(id).size() == 3 && ShadowToast.getTextOfLatestToast().equals("تمت إضافة 1 ❤️"));
        List<Store.Item> items = a.store.items(id);
        assertTrue(items.get(0).file.endsWith(".png"));
        assertTrue(items.get(2).isVideo());
        assertTrue(items.get(2).file.endsWith(".mp4"));
        assertNotNull(Img.decode(items.get(2).poster, 8, 8));
        assertNotNull(App.find(App.top(a), "3 عنصر · 2 صورة · 1 فيديو"));
        assertEquals(5, a.store.mediaDir().list().length);

        pick(a, 1, video(a, "broken2.mp4", 0));
        App.until(() -> ShadowToast.getTextOfLatestToast().equals("معلش، الملفات دي مش اتضافت"));
        assertEquals(3, a.store.items(id).size());
    }

    @Test public void viewerStepsBetweenItemsAndSavesTheCaption() throws Exception {
        MainActivity a = openAlbum("a.png", "b.png", "c.png");
        long id = a.store.albums().get(0).id;
        GridView g = App.all(App.top(a), GridView.class).get(0);
        g.performItemClick(null, 1, 0);
        App.settle();
        assertNotNull(App.find(App.top(a), "2 / 3"));
        App.tap(a, "التالي ›");
        App.tap(a, "التالي ›");
        assertNotNull(App.find(App.top(a), "3 / 3"));
        App.tap(a, "‹ السابق");
        App.tap(a, "✎");
        App.answer("  على البحر ");
        assertEquals("على البحر", a.store.items(id).get(1).caption);
        assertNotNull(App.find(App.top(a), "على البحر"));
        App.tap(a, "‹ السابق");
        App.tap(a, "‹ السابق");
        assertNotNull(App.find(App.top(a), "1 / 3"));
        assertNotNull(App.find(App.top(a), "a.png"));
    }

    @Test public void decodeGivesNullForAMissingOrUnreadableFileAndPosterNeedsAFrame() throws Exception {
        MainActivity a = App.start().get();
        File text = new File(a.getCacheDir(), "note.jpg");
        try (FileOutputStream os = new FileOutputStream(text)) { os.write("not a picture".getBytes()); }
        assertNull(Img.decode(text.getPath(), 10, 10));
        assertNull(Img.decode(new File(a.getCacheDir(), "gone.jpg").getPath(), 10, 10));
        assertNotNull(Img.decode(picture(a, "ok.png").getPath(), 10, 10));

        File dir = a.store.mediaDir();
        try {
            Img.makePoster(video(a, "empty.mp4", 0).getPath(), dir);
            throw new AssertionError("a poster without a frame");
        } catch (java.io.IOException expected) { }
        assertEquals(0, dir.list().length);
    }
}
