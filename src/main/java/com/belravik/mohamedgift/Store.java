/*
 * The app's saved data in one SQLite database in its own storage: albums and their items (images
 * and videos copied into mediaDir()), the user's songs (copied into audioDir()), the chat, and a
 * few numbers such as the games' best scores. Items and songs keep a pos column that gives their
 * order; move and moveSong swap it with the neighbour. Deleting a row also deletes its files.
 */
package com.belravik.mohamedgift;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** المخزن: الألبومات والذكريات والأغاني والشات والأرقام، محفوظة جوه التطبيق. */
public class Store extends SQLiteOpenHelper {

    /** صورة أو فيديو جوه ألبوم. */
    public static class Item {
        /**
         * The file and poster fields hold the absolute paths written by addItem, and poster is
         * null when none was given. Only a kind equal to "video" makes isVideo true; any other
         * kind counts as an image.
         */
        public long id;
        public String file, poster, kind, caption;
        public boolean isVideo() { return "video".equals(kind); }
    }

    /** ألبوم مع عدد عناصره وغلافه. */
    public static class Album {
        /**
         * Only id and name come from a column; count, coverPath and isVideoCover are worked out by
         * albums() from the album's items each time it runs.
         */
        public long id;
        public String name, coverPath;
        public boolean isVideoCover;
        public int count;
    }

    /** أغنية ضافها المستخدم. */
    public static class Song {
        /**
         * The path field is the song file's location; deleteSong removes that file together with
         * the row.
         */
        public long id;
        public String title, artist, path;
    }

    /** رسالة في الشات؛ side 0 أنا و 1 سامر. */
    public static class Message {
        /**
         * The time field is milliseconds since the epoch, set by addMessage from
         * System.currentTimeMillis, and messages() sorts on it.
         */
        public int side;
        public String text;
        public long time;
    }

    /**
     * Used only for getFilesDir in dir(); it is the application context rather than the one passed
     * in.
     */
    private final Context ctx;

    public Store(Context c) {
        // Version 1 with an empty onUpgrade, so a raised version number runs no migration of the
        // tables below.
        super(c, "gift.db", null, 1);
        ctx = c.getApplicationContext();
    }

    @Override public void onCreate(SQLiteDatabase db) {
        // The cover column holds an item id with no constraint; albums() accepts it only if that
        // item is still in the album.
        db.execSQL("CREATE TABLE albums (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, cover INTEGER)");
        // The album column holds the album's id, and pos orders the items within that album only.
        db.execSQL("CREATE TABLE items (id INTEGER PRIMARY KEY AUTOINCREMENT, album INTEGER, kind TEXT,"
                + " file TEXT, poster TEXT, caption TEXT, pos INTEGER)");
        db.execSQL("CREATE TABLE songs (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                + " path TEXT, pos INTEGER)");
        db.execSQL("CREATE TABLE chat (id INTEGER PRIMARY KEY AUTOINCREMENT, side INTEGER, text TEXT, time INTEGER)");
        // Because k is the primary key, putInt's CONFLICT_REPLACE overwrites an existing value
        // instead of adding a second row.
        db.execSQL("CREATE TABLE nums (k TEXT PRIMARY KEY, v INTEGER)");
    }

    @Override public void onUpgrade(SQLiteDatabase db, int from, int to) { }

    /** Runs on the splash's thread: opens the database and makes the folders. */
    public void ensurePreload() {
        // The first getWritableDatabase call runs onCreate on a fresh install, so the tables and
        // folders exist before any screen queries them.
        getWritableDatabase();
        mediaDir();
        audioDir();
    }

    public File mediaDir() { return dir("media"); }

    public File audioDir() { return dir("audio"); }

    private File dir(String name) {
        File d = new File(ctx.getFilesDir(), name);
        // The result of mkdirs is not checked; an existing folder is returned as it is.
        d.mkdirs();
        return d;
    }

    /* ---------------- albums ---------------- */

    public List<Album> albums() {
        List<Album> out = new ArrayList<Album>();
        Cursor c = getReadableDatabase().rawQuery("SELECT id, name, cover FROM albums ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                Album a = new Album();
                a.id = c.getLong(0); a.name = c.getString(1);
                // Each album runs a full items query, which gives both the count and the
                // candidates for the cover.
                List<Item> items = items(a.id);
                a.count = items.size();
                // The chosen cover if it is still in the album, else the first item.
                Item cover = items.isEmpty() ? null : items.get(0);
                // The stored cover replaces the default only when its id matches an item here. For
                // items 5, 7 and 9, a cover of 7 picks item 7, while a cover of 8 (deleted) or a
                // NULL column leaves item 5.
                for (Item it : items) if (!c.isNull(2) && it.id == c.getLong(2)) cover = it;
                if (cover != null) {
                    a.isVideoCover = cover.isVideo();
                    // A video with a poster shows its poster; a video without one gives the
                    // video's own path, and isVideoCover lets the caller tell the two cases apart.
                    a.coverPath = cover.isVideo() && cover.poster != null ? cover.poster : cover.file;
                }
                out.add(a);
            }
        } finally { c.close(); }
        return out;
    }

    public long addAlbum(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        return getWritableDatabase().insert("albums", null, v);
    }

    public void renameAlbum(long id, String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        getWritableDatabase().update("albums", v, "id=?", args(id));
    }

    public void deleteAlbum(long id) {
        // Each item goes through deleteItem first so its files are removed, then the album row
        // goes.
        for (Item it : items(id)) deleteItem(it.id);
        getWritableDatabase().delete("albums", "id=?", args(id));
    }

    public void setAlbumCover(long albumId, long itemId) {
        ContentValues v = new ContentValues();
        // Nothing checks that itemId belongs to albumId; albums() simply ignores a cover that is
        // not among the album's items.
        v.put("cover", itemId);
        getWritableDatabase().update("albums", v, "id=?", args(albumId));
    }

    /* ---------------- items ---------------- */

    public int itemCount() {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM items", null);
        try { return c.moveToFirst() ? c.getInt(0) : 0; } finally { c.close(); }
    }

    public List<Item> items(long albumId) {
        List<Item> out = new ArrayList<Item>();
        Cursor c = getReadableDatabase().rawQuery("SELECT id, kind, file, poster, caption FROM items"
                + " WHERE album=? ORDER BY pos, id", args(albumId));
        try {
            while (c.moveToNext()) {
                Item it = new Item();
                it.id = c.getLong(0); it.kind = c.getString(1); it.file = c.getString(2);
                it.poster = c.getString(3); it.caption = c.getString(4);
                out.add(it);
            }
        } finally { c.close(); }
        return out;
    }

    /** Adds an item at position pos of the album, or at its end when pos is null. */
    public long addItem(long albumId, String kind, File file, File poster, String caption, Integer pos) {
        SQLiteDatabase db = getWritableDatabase();
        // With no pos, the item goes to the end: MAX(pos)+1, or 0 for an empty album through
        // COALESCE. With a pos, items at or after it move up one; for positions 0, 1 and 2,
        // inserting at 1 moves the old 1 and 2 to 2 and 3.
        if (pos == null) pos = count(db, "SELECT COALESCE(MAX(pos)+1, 0) FROM items WHERE album=?", albumId);
        else db.execSQL("UPDATE items SET pos=pos+1 WHERE album=? AND pos>=?", new Object[]{albumId, pos});
        ContentValues v = new ContentValues();
        v.put("album", albumId); v.put("kind", kind); v.put("file", file.getAbsolutePath());
        v.put("poster", poster == null ? null : poster.getAbsolutePath());
        v.put("caption", caption); v.put("pos", pos);
        return db.insert("items", null, v);
    }

    public void setCaption(long itemId, String caption) {
        ContentValues v = new ContentValues();
        v.put("caption", caption);
        getWritableDatabase().update("items", v, "id=?", args(itemId));
    }

    /** Swaps the item with its neighbour in the direction of delta; nothing at either end. */
    public void move(long itemId, int delta) {
        swap("items", "album", itemId, delta);
    }

    public void deleteItem(long itemId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT file, poster FROM items WHERE id=?", args(itemId));
        try {
            if (c.moveToFirst()) {
                // Column 0 is the file and column 1 the poster; a NULL one is skipped, and a
                // failed file delete is ignored.
                for (int i = 0; i < 2; i++) if (!c.isNull(i)) new File(c.getString(i)).delete();
            }
        } finally { c.close(); }
        // The row is removed even when it was not found above. An album cover that pointed to it
        // is left in place and falls back in albums().
        getWritableDatabase().delete("items", "id=?", args(itemId));
    }

    /* ---------------- songs ---------------- */

    public List<Song> songs() {
        List<Song> out = new ArrayList<Song>();
        Cursor c = getReadableDatabase().rawQuery("SELECT id, title, artist, path FROM songs ORDER BY pos, id", null);
        try {
            while (c.moveToNext()) {
                Song s = new Song();
                s.id = c.getLong(0); s.title = c.getString(1); s.artist = c.getString(2); s.path = c.getString(3);
                out.add(s);
            }
        } finally { c.close(); }
        return out;
    }

    public long addSong(String title, String artist, String path) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("title", title); v.put("artist", artist); v.put("path", path);
        // Songs have no group, so the new song goes after the highest pos over the whole table, or
        // at 0 when the table is empty.
        v.put("pos", count(db, "SELECT COALESCE(MAX(pos)+1, 0) FROM songs", null));
        return db.insert("songs", null, v);
    }

    public void updateSong(long id, String title, String artist) {
        ContentValues v = new ContentValues();
        v.put("title", title); v.put("artist", artist);
        getWritableDatabase().update("songs", v, "id=?", args(id));
    }

    /** -1 moves the song up the list, +1 down. */
    public void moveSong(long id, int delta) {
        swap("songs", null, id, delta);
    }

    public void deleteSong(long id) {
        // Finds the path by scanning every song, then deletes the file before the row.
        for (Song s : songs()) if (s.id == id && s.path != null) new File(s.path).delete();
        getWritableDatabase().delete("songs", "id=?", args(id));
    }

    /** Gives a row to each file in audioDir() that has none, so songs copied earlier show. */
    public void importLegacySongs() {
        File[] files = audioDir().listFiles();
        // listFiles gives null when the folder cannot be listed, and then nothing is imported.
        if (files == null) return;
        SQLiteDatabase db = getWritableDatabase();
        for (File f : files) {
            if (!f.isFile()) continue;
            // A file is known only if a row stores exactly this absolute path string.
            Cursor c = db.rawQuery("SELECT id FROM songs WHERE path=?", new String[]{f.getAbsolutePath()});
            boolean known;
            try { known = c.moveToFirst(); } finally { c.close(); }
            if (known) continue;
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            // The title drops the last extension: "a.b.mp3" becomes "a.b". Because dot > 0 is
            // required, a name like ".mp3" stays whole. The artist is left empty.
            addSong(dot > 0 ? name.substring(0, dot) : name, "", f.getAbsolutePath());
        }
    }

    /* ---------------- chat ---------------- */

    public List<Message> messages() {
        List<Message> out = new ArrayList<Message>();
        // The id breaks ties between messages saved in the same millisecond, so they keep their
        // sending order.
        Cursor c = getReadableDatabase().rawQuery("SELECT side, text, time FROM chat ORDER BY time, id", null);
        try {
            while (c.moveToNext()) {
                Message m = new Message();
                m.side = c.getInt(0); m.text = c.getString(1); m.time = c.getLong(2);
                out.add(m);
            }
        } finally { c.close(); }
        return out;
    }

    public void addMessage(int side, String text) {
        ContentValues v = new ContentValues();
        // The side is stored as given; ChatSection passes only 0 or 1 from its two-entry SIDES.
        v.put("side", side); v.put("text", text); v.put("time", System.currentTimeMillis());
        getWritableDatabase().insert("chat", null, v);
    }

    /* ---------------- numbers ---------------- */

    public int getInt(String key, int def) {
        Cursor c = getReadableDatabase().rawQuery("SELECT v FROM nums WHERE k=?", new String[]{key});
        try { return c.moveToFirst() ? c.getInt(0) : def; } finally { c.close(); }
    }

    public void putInt(String key, int value) {
        ContentValues v = new ContentValues();
        v.put("k", key); v.put("v", value);
        getWritableDatabase().insertWithOnConflict("nums", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /* ---------------- helpers ---------------- */

    private static String[] args(long id) { return new String[]{String.valueOf(id)}; }

    private static int count(SQLiteDatabase db, String sql, Long arg) {
        Cursor c = db.rawQuery(sql, arg == null ? null : args(arg));
        // Gives 0 when the query returns no row; a NULL result reads as 0 through getInt.
        try { return c.moveToFirst() ? c.getInt(0) : 0; } finally { c.close(); }
    }

    /**
     * Swaps the pos of a row with the next row in the direction of delta, among the rows that
     * share its group column (its album), or among all rows when group is null.
     */
    private void swap(String table, String group, long id, int delta) {
        SQLiteDatabase db = getWritableDatabase();
        // The subquery finds the row's own group value, so only rows in the same album are listed;
        // with no group, every row in the table is.
        String where = group == null ? "" : " WHERE " + group + "=(SELECT " + group + " FROM " + table + " WHERE id=?)";
        Cursor c = db.rawQuery("SELECT id, pos FROM " + table + where + " ORDER BY pos, id",
                group == null ? null : args(id));
        List<long[]> rows = new ArrayList<long[]>();
        try { while (c.moveToNext()) rows.add(new long[]{c.getLong(0), c.getLong(1)}); } finally { c.close(); }
        for (int i = 0; i < rows.size(); i++) {
            int j = i + delta;
            // Only the row whose id matches moves, and only if i+delta lands inside the list. For
            // rows A(pos 0), B(1), C(2), moving C by -1 gives C pos 1 and B pos 2, while moving A
            // by -1 does nothing.
            if (rows.get(i)[0] != id || j < 0 || j >= rows.size()) continue;
            // The two rows' pos values are exchanged in two updates, so both rows keep the values
            // they already had and no other row is renumbered.
            db.execSQL("UPDATE " + table + " SET pos=? WHERE id=?", new Object[]{rows.get(j)[1], id});
            db.execSQL("UPDATE " + table + " SET pos=? WHERE id=?", new Object[]{rows.get(i)[1], rows.get(j)[0]});
        }
    }
}
