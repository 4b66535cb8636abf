/*
 * Images and videos of the memories. decode samples a file down to about the asked size and keeps
 * recent results in a small in-memory cache; it gives null for a missing or unreadable file.
 * importImage and importVideo copy a picked document into a new file of the media folder, and
 * makePoster saves one frame of a video as a JPEG. Both throw on failure, so the caller skips it.
 */
package com.belravik.mohamedgift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.LruCache;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** أدوات الصور: فك مع كاش، مصغّرات، استيراد، وبوستر الفيديو. */
final class Img {

    /** Up to 24 MB of bitmaps, keyed by path and size. */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(24 * 1024 * 1024) {
        @Override protected int sizeOf(String k, Bitmap b) { return b.getByteCount(); }
    };

    private Img() {}

    static Bitmap decode(String path, int w, int h) {
        if (path == null) return null;
        String key = path + "|" + w + "x" + h;
        Bitmap hit = CACHE.get(key);
        if (hit != null) return hit;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) return null;
        // The largest power of two that keeps both sides at or above the asked size.
        int s = 1;
        while (o.outWidth / (s * 2) >= w && o.outHeight / (s * 2) >= h) s *= 2;
        o = new BitmapFactory.Options();
        o.inSampleSize = s;
        Bitmap bm = BitmapFactory.decodeFile(path, o);
        if (bm != null) CACHE.put(key, bm);
        return bm;
    }

    /** A thumbnail: the image itself, a video's poster, or else a frame of the video. */
    static Bitmap thumb(Store.Item it, int px) {
        if (!it.isVideo()) return decode(it.file, px, px);
        Bitmap bm = decode(it.poster, px, px);
        if (bm != null) return bm;
        try {
            bm = frame(it.file);
            int h = Math.max(1, bm.getHeight() * px / Math.max(1, bm.getWidth()));
            return Bitmap.createScaledBitmap(bm, px, h, true);
        } catch (Throwable t) {
            return null;
        }
    }

    static void clearCache() { CACHE.evictAll(); }

    static File importImage(Context c, Uri uri, File dir) throws IOException { return copy(c, uri, dir, "img_", "jpg"); }

    static File importVideo(Context c, Uri uri, File dir) throws IOException { return copy(c, uri, dir, "vid_", "mp4"); }

    /** Saves one frame of the video as a JPEG in dir; throws when no frame can be had. */
    static File makePoster(String videoPath, File dir) throws IOException {
        Bitmap bm = frame(videoPath);
        File out = File.createTempFile("poster_", ".jpg", dir);
        OutputStream os = new FileOutputStream(out);
        try { bm.compress(Bitmap.CompressFormat.JPEG, 85, os); } finally { os.close(); }
        return out;
    }

    private static Bitmap frame(String videoPath) throws IOException {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(videoPath);
            Bitmap bm = r.getFrameAtTime(0);
            if (bm == null) throw new IOException("no frame in " + videoPath);
            return bm;
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            try { r.release(); } catch (Throwable ignored) { }
        }
    }

    /** Copies the document into a new file of dir, keeping its extension (def when unknown). */
    private static File copy(Context c, Uri uri, File dir, String prefix, String def) throws IOException {
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (ext == null || ext.isEmpty()) ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(c.getContentResolver().getType(uri));
        File out = File.createTempFile(prefix, "." + (ext == null || ext.isEmpty() ? def : ext), dir);
        try {
            InputStream in = c.getContentResolver().openInputStream(uri);
            if (in == null) throw new IOException("can't open " + uri);
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buf = new byte[65536]; int r;
                while ((r = in.read(buf)) > 0) os.write(buf, 0, r);
            } finally { try { os.close(); } finally { in.close(); } }
            return out;
        } catch (IOException | RuntimeException e) {
            out.delete();
            throw e;
        }
    }
}
