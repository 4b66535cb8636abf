/*
 * Drives MainActivity's album import, photo viewer and image-decoding paths under Robolectric with
 * native graphics. MediaMetadataRetriever is replaced by a shadow whose frame depends only on file
 * size, so a "video" can be any file. Helpers write real PNGs to the cache directory and answer
 * the ACTION_OPEN_DOCUMENT request the activity starts with a ClipData of chosen uris. openAlbum
 * seeds a Store album and opens it through the home screen and grid before each test works on it.
 * The touch helpers build multi-pointer MotionEvents that share one down time, so a swipe or pinch
 * reaches ZoomView as a single gesture.
 */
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
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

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
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImportTest.Frames.class)
public class ImportTest {

    /** A video here is any file; a non-empty one has a frame, an empty one has none. */
    @Implements(MediaMetadataRetriever.class)
    public static class Frames extends ShadowMediaMetadataRetriever {
        /**
         * Last path given to setDataSource(String); getFrameAtTime reads it, so that overload must
         * be called first.
         */
        private String path;
        @Implementation protected void setDataSource(String p) { path = p; }
        @Implementation protected Bitmap getFrameAtTime(long us, int option) {
            // File length is the only input: a 64-byte file yields a 16x9 bitmap whatever us and
            // option are, and a 0-byte file yields null, which the tests treat as a video with no
            // frame.
            return new File(path).length() > 0 ? Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888) : null;
        }
    }

    /**
     * Writes a real 40x30 PNG so decoding code gets valid image bytes; a file with the same name
     * is overwritten.
     */
    private static Uri picture(MainActivity a, String name) throws Exception {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return Uri.fromFile(f);
    }

    /**
     * The content needs no meaning because Frames only checks the length; passing 0 bytes gives a
     * video with no frame.
     */
    private static Uri video(MainActivity a, String name, int bytes) throws Exception {
        return Uri.fromFile(App.file(a, name, bytes));
    }

    /** Picks through the album's "+ إضافة" menu and hands back the uris as the picker would. */
    private static void pick(MainActivity a, int which, Uri... uris) {
        App.tap(a, "+ إضافة");
        App.choose(which);
        // Takes the request the activity has just started for a result and checks it is a document
        // picker before answering it.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.getAction());
        // The first uri seeds the ClipData with an empty label and the rest are appended, so at
        // least one uri is required or uris[0] throws.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        Intent back = new Intent();
        back.setClipData(clip);
        // Answers with RESULT_OK and clip data only, with no setData uri, which is how a
        // multi-select picker replies.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, back);
    }

    private static MainActivity openAlbum(String... pictures) throws Exception {
        MainActivity a = App.start().get();
        long id = a.store.addAlbum("رحلة");
        // Items are added straight through Store, not the UI; each picture's file name is also its
        // caption, which later tests look for on screen.
        for (String n : pictures) a.store.addItem(id, "image", new File(picture(a, n).getPath()), null, n, null);
        App.tap(a, "عالم ذكرياتنا");
        GridView g = App.all(App.top(a), GridView.class).get(0);
        // The grid's click id is the album id; position 0 is right because this is the only album.
        g.performItemClick(null, 0, id);
        App.settle();
        return a;
    }

    @Test public void picturesAndVideosAreImportedAndABadDocumentIsSkipped() throws Exception {
        MainActivity a = openAlbum();
        long id = a.store.albums().get(0).id;
        // The middle content uri has no provider behind it, so only the two pictures should count.
        pick(a, 0, picture(a, "one.png"), Uri.parse("content://nowhere/doc/7"), picture(a, "two.png"));
        // The import finishes asynchronously, so the test waits for the toast prefix before
        // checking the exact count.
        App.until(() -> ShadowToast.getTextOfLatestToast().startsWith("تمت"));
        assertEquals("تمت إضافة 2 ❤️", ShadowToast.getTextOfLatestToast());

        // Index 1 of the menu picks videos; the 64-byte clip gets a frame and the 0-byte one is
        // skipped, so the toast should count 1.
        pick(a, 1, video(a, "clip.mp4", 64), video(a, "broken.mp4", 0));
        App.until(() -> a.store.items(id).size() == 3 && ShadowToast.getTextOfLatestToast().equals("تمت إضافة 1 ❤️"));
        List<Store.Item> items = a.store.items(id);
        assertTrue(items.get(0).file.endsWith(".png"));
        assertTrue(items.get(2).isVideo());
        assertTrue(items.get(2).file.endsWith(".mp4"));
        // The poster decodes, made from the 16x9 frame Frames returned for the non-empty clip.
        assertNotNull(Img.decode(items.get(2).poster, 8, 8));
        assertNotNull(App.find(App.top(a), "3 عنصر · 2 صورة · 1 فيديو"));
        assertEquals(5, a.store.mediaDir().list().length);

        // When every picked file fails, a failure toast replaces the count toast and the album
        // keeps its 3 items.
        pick(a, 1, video(a, "broken2.mp4", 0));
        App.until(() -> ShadowToast.getTextOfLatestToast().equals("معلش، الملفات دي مش اتضافت"));
        assertEquals(3, a.store.items(id).size());
    }

    @Test public void viewerStepsBetweenItemsAndSavesTheCaption() throws Exception {
        MainActivity a = openAlbum("a.png", "b.png", "c.png");
        long id = a.store.albums().get(0).id;
        GridView g = App.all(App.top(a), GridView.class).get(0);
        // Position 1 opens the viewer on the second of the three pictures.
        g.performItemClick(null, 1, 0);
        App.settle();
        assertNotNull(App.find(App.top(a), "2 / 3"));
        App.tap(a, "التالي ›");
        // Two taps from item 2 end on 3 / 3, so stepping past the last item stays on it.
        App.tap(a, "التالي ›");
        assertNotNull(App.find(App.top(a), "3 / 3"));
        App.tap(a, "‹ السابق");
        App.tap(a, "✎");
        // The padded input is trimmed before it is saved to the item at index 1.
        App.answer("  على البحر ");
        assertEquals("على البحر", a.store.items(id).get(1).caption);
        assertNotNull(App.find(App.top(a), "على البحر"));
        App.tap(a, "‹ السابق");
        // Two taps back from item 2 land on 1 / 3: stepping before the first also stays put.
        App.tap(a, "‹ السابق");
        assertNotNull(App.find(App.top(a), "1 / 3"));
        assertNotNull(App.find(App.top(a), "a.png"));
    }

    @Test public void aCaptionSitsInAStripAtTheCellsBottom() throws Exception {
        MainActivity a = openAlbum("a.png");
        GridView g = App.all(App.top(a), GridView.class).get(0);
        View cell = g.getAdapter().getView(0, null, g);
        // The cell is measured square at the width its own layout params ask for.
        int side = cell.getLayoutParams().width, exact = View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY);
        cell.measure(exact, exact);
        cell.layout(0, 0, side, side);
        TextView cap = App.find(cell, "a.png");
        // The caption strip ends flush with the cell's bottom and starts below its top, so it
        // covers only part of the picture.
        assertEquals(side, cap.getBottom());
        assertTrue(cap.getTop() > 0);
    }

    /**
     * Set on each ACTION_DOWN and reused by every later event, so all events of one gesture carry
     * the same down time.
     */
    private static long downAt;

    /** Hands v one touch event with a finger at each x, y pair; pointer actions name the second finger. */
    private static void touch(View v, int action, float... xy) {
        // xy holds x, y pairs; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties(); p[i].id = i; p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords(); c[i].x = xy[2 * i]; c[i].y = xy[2 * i + 1]; c[i].pressure = 1; c[i].size = 1;
        }
        // Advancing the main looper 50 ms before each event gives the events rising timestamps and
        // runs pending UI work in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downAt = now;
        // Pointer index 1 is OR'd into the action (1 << 8), so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The remaining arguments are meta state 0, button state 0, x and y precision 1, device id
        // 0, edge flags 0, touchscreen source and flags 0.
        v.dispatchTouchEvent(MotionEvent.obtain(downAt, now, action, n, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Two fingers on a line through the view's centre, set apart by the first span, then by each later one. */
    private static void pinch(View v, float... spans) {
        // s is half the span, so the fingers sit symmetrically left and right of the centre.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f, s = spans[0] / 2;
        touch(v, MotionEvent.ACTION_DOWN, x - s, y);
        touch(v, MotionEvent.ACTION_POINTER_DOWN, x - s, y, x + s, y);
        // The first span is sent once more as a move, so the span change is measured from it; s
        // keeps the last half-span for the lifts.
        for (float span : spans) { s = span / 2; touch(v, MotionEvent.ACTION_MOVE, x - s, y, x + s, y); }
        touch(v, MotionEvent.ACTION_POINTER_UP, x - s, y, x + s, y);
        touch(v, MotionEvent.ACTION_UP, x - s, y);
        App.settle();
    }

    @Test public void aSwipeStepsAndAZoomedPhotoStaysInViewAfterAPinch() throws Exception {
        MainActivity a = openAlbum("a.png", "b.png");
        App.all(App.top(a), GridView.class).get(0).performItemClick(null, 0, 0);
        App.settle();
        View z = App.all(App.top(a), ZoomView.class).get(0);
        float x = z.getWidth() / 2f, y = z.getHeight() / 2f;
        // A swipe to the left that drifts a little downwards shows the next photo.
        touch(z, MotionEvent.ACTION_DOWN, x + 100, y);
        touch(z, MotionEvent.ACTION_MOVE, x, y + 15);
        // In all the finger travels 200 px to the left and drifts 30 px downwards.
        touch(z, MotionEvent.ACTION_UP, x - 100, y + 30);
        App.settle();
        assertNotNull(App.find(App.top(a), "2 / 2"));

        // The ZoomView is looked up again after the step instead of reusing z; x and y still come
        // from z's size.
        ZoomView photo = App.all(App.top(a), ZoomView.class).get(0);
        int w = photo.getWidth();
        // Zoomed to 2, panned right past the edge, then pinched back to 1.5: the photo still fills the width.
        pinch(photo, 180, 220, 330, 440);
        touch(photo, MotionEvent.ACTION_DOWN, x, y);
        // A drag of the full view width pushes the image past its edge before the second pinch.
        touch(photo, MotionEvent.ACTION_MOVE, x + w, y);
        touch(photo, MotionEvent.ACTION_UP, x + w, y);
        pinch(photo, 400, 360, 270);
        assertTrue(photo.isZoomed());
        RectF shown = new RectF(photo.getDrawable().getBounds());
        // Mapping the drawable bounds through the image matrix gives the on-screen rectangle; a
        // left at or below 0.5 means no gap, and a width above w means it is still zoomed.
        photo.getImageMatrix().mapRect(shown);
        assertTrue(shown + " leaves the view's left side bare", shown.left <= 0.5f);
        assertTrue(shown.width() > w);
    }

    @Test public void decodeGivesNullForAMissingOrUnreadableFileAndPosterNeedsAFrame() throws Exception {
        MainActivity a = App.start().get();
        File text = new File(a.getCacheDir(), "note.jpg");
        try (FileOutputStream os = new FileOutputStream(text)) { os.write("not a picture".getBytes()); }
        // A file holding text but a picture extension decodes to null rather than throwing.
        assertNull(Img.decode(text.getPath(), 10, 10));
        assertNull(Img.decode(new File(a.getCacheDir(), "gone.jpg").getPath(), 10, 10));
        assertNotNull(Img.decode(picture(a, "ok.png").getPath(), 10, 10));

        File dir = a.store.mediaDir();
        try {
            // A 0-byte video has no frame under Frames, so makePoster must throw IOException.
            Img.makePoster(video(a, "empty.mp4", 0).getPath(), dir);
            throw new AssertionError("a poster without a frame");
        } catch (java.io.IOException expected) { }
        // The media directory was empty before this call, so a count of 0 shows no partial poster
        // was left behind.
        assertEquals(0, dir.list().length);
    }
}
