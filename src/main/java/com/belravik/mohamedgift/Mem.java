/*
 * Puts a memory item's thumbnail into an ImageView. It sets the bitmap at once when Img.decode
 * returns one, and otherwise runs Img.thumb on a two-thread pool that all callers share.
 */
package com.belravik.mohamedgift;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** أدوات مشتركة: تحميل الصور المصغّرة لعناصر الذكريات. */
final class Mem {
    /** تجمّع خيوط مشترك للتحميل. */
    static final ExecutorService POOL = Executors.newFixedThreadPool(2);

    private Mem() {}

    /** يحمّل العنصر الصحيح داخل الصورة (صورة عادية أو بوستر الفيديو). */
    static void loadInto(final ImageView iv, final Store.Item it, final int px) {
        final String tag = it.file + "|" + it.poster;
        iv.setTag(tag);
        // For a video with a poster, the poster path is decoded; otherwise the item's file is.
        Bitmap cached = Img.decode(it.isVideo() && it.poster != null ? it.poster : it.file, px, px);
        if (cached != null) { iv.setImageBitmap(cached); return; }
        iv.setImageDrawable(null);
        POOL.execute(new Runnable() { public void run() {
            final Bitmap bm = Img.thumb(it, px);
            Ui.onMain(new Runnable() { public void run() {
                // A tag written on the view lets a late result be dropped: if the view was rebound
                // to another item meanwhile, its tag no longer matches and this bitmap is
                // discarded.
                if (bm != null && tag.equals(String.valueOf(iv.getTag()))) iv.setImageBitmap(bm);
            } });
        } });
    }
}
