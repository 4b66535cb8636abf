/*
 * Shows the items of one album as a three-column thumbnail grid and lets the user import images or
 * videos through the system document picker. build() creates the views once, while onShow() and
 * every edit path call reload(), which re-reads the item list from store, refreshes the adapter
 * and the subtitle counts, and swaps between an empty-state view and the grid. Picking starts an
 * activity for result; onActivityResult collects the returned URIs, copies them on a background
 * thread, then returns to the main thread to toast and reload. The adapter and the click handlers
 * share the items list, so grid positions index straight into it.
 */
package com.belravik.mohamedgift;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/** محتوى ألبوم - شبكة المصغّرات، مع إضافة صور وفيديوهات. */
class AlbumSection extends Section {
    /**
     * Key passed to store.items, addItem and setAlbumCover, and to the viewer.
     */
    private final long albumId;
    private String albumName;

    private LinearLayout content;
    private GridView grid;
    private ItemAdapter adapter;
    /**
     * Replaced wholesale by reload(); the adapter always reads this field, so positions refer to
     * whichever list it holds at that moment.
     */
    private List<Store.Item> items = new ArrayList<Store.Item>();

    /**
     * Request codes that tell onActivityResult which picker returned and whether to import the
     * files as videos.
     */
    private static final int REQ_IMAGE = 5001, REQ_VIDEO = 5002;
    private TextView subtitle;
    /**
     * Side length in pixels of each square cell, computed in build() and reused by the adapter for
     * layout and thumbnail size.
     */
    private int cell;

    AlbumSection(MainActivity a, long albumId, String name) { super(a); this.albumId = albumId; this.albumName = name; }

    protected View build() {
        LinearLayout root = Ui.column(act);
        root.setBackgroundColor(0xFF07070A);
        root.addView(Ui.topBar(act, albumName, new Runnable() { public void run() { act.pop(); } }, "+ إضافة", new Runnable() { public void run() { addMenu(); } }));

        subtitle = Ui.text(act, "", 12, 0xFF807A6E, Theme.body());
        subtitle.setPadding(Ui.dp(act, 18), 0, Ui.dp(act, 18), Ui.dp(act, 6));
        root.addView(subtitle);

        // A holder whose only child is swapped by reload(); the grid is created below but attached
        // only when the album has items.
        content = Ui.column(act);
        root.addView(content, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));

        // شبكة المصغّرات
        int w = act.getResources().getDisplayMetrics().widthPixels;
        int pad = Ui.dp(act, 14);
        int gap = Ui.dp(act, 8);
        // Width minus the two side paddings and the two gaps between three columns, split three
        // ways; with pad 42px and gap 24px on a 1080px screen, (1080 - 84 - 48) / 3 = 316px per
        // cell.
        cell = (w - pad * 2 - gap * 2) / 3;
        grid = new GridView(act);
        grid.setNumColumns(3);
        grid.setColumnWidth(cell);
        grid.setHorizontalSpacing(gap);
        grid.setVerticalSpacing(gap);
        grid.setPadding(pad, gap, pad, Ui.dp(act, 24));
        // Lets rows scroll through the bottom padding instead of being cut off at its edge.
        grid.setClipToPadding(false);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The tapped position goes to ViewerSection as the index to open within this album.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() { public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
            act.push(new ViewerSection(act, albumId, pos));
        }});
        // Returning true consumes the long press so it does not also count as a tap.
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { public boolean onItemLongClick(AdapterView<?> p, View v, int pos, long id) {
            itemMenu(items.get(pos)); return true;
        }});
        adapter = new ItemAdapter();
        grid.setAdapter(adapter);
        return root;
    }

    /**
     * Runs each time the section becomes visible, so changes made elsewhere, such as in the
     * viewer, appear on return.
     */
    public void onShow() { reload(); }

    private void reload() {
        items = store.items(albumId);
        // The null checks let reload run even if build() has not yet created the views.
        if (adapter != null) adapter.notifyDataSetChanged();
        if (subtitle != null) {
            int videos = 0;
            for (Store.Item it : items) if (it.isVideo()) videos++;
            // Photos are counted as everything that is not a video; 7 items with 2 videos gives 7
            // items, 5 photos, 2 videos.
            subtitle.setText(items.size() + " عنصر · " + (items.size() - videos) + " صورة · " + videos + " فيديو");
        }
        if (content == null) return;
        // Clearing detaches the grid from its earlier add, which is required because a view that
        // still has a parent cannot be added again.
        content.removeAllViews();
        if (items.isEmpty()) {
            content.addView(Ui.emptyState(act, "🖼️", "الألبوم ده فاضي", "دوس «+ إضافة» واختار صور أو فيديوهات من موبايلك"));
        } else {
            content.addView(grid, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        }
    }

    /* ========== إضافة ========== */

    private void addMenu() {
        String[] opts = { "إضافة صور", "إضافة فيديوهات" };
        new AlertDialog.Builder(act, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle("تضيف إيه؟")
                .setItems(opts, new DialogInterface.OnClickListener() {
                    // Index 1 is the videos entry; any other choice picks images.
                    public void onClick(DialogInterface d, int which) { pick(which == 1); }
                }).show();
    }

    private void pick(boolean video) {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(video ? "video/*" : "image/*");
        // With multiple selection the picker returns its files as ClipData rather than as a single
        // data Uri.
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // If no app handles ACTION_OPEN_DOCUMENT the launch throws, and the user sees a toast
        // instead.
        try { act.startActivityForResult(i, video ? REQ_VIDEO : REQ_IMAGE); }
        catch (Throwable t) { Ui.toast(act, "مش لاقي تطبيق يفتح الملفات"); }
    }

    public void onActivityResult(int req, int res, Intent data) {
        // Cancelled picks and foreign request codes are ignored.
        if (res != Activity.RESULT_OK || data == null) return;
        if (req != REQ_IMAGE && req != REQ_VIDEO) return;
        final boolean video = (req == REQ_VIDEO);
        final List<Uri> uris = new ArrayList<Uri>();
        try {
            // اختيار متعدد أو ملف واحد
            if (data.getClipData() != null) {
                android.content.ClipData cd = data.getClipData();
                for (int i = 0; i < cd.getItemCount(); i++) uris.add(cd.getItemAt(i).getUri());
            } else if (data.getData() != null) uris.add(data.getData());
        } catch (Throwable ignored) { }
        if (uris.isEmpty()) return;

        Ui.toast(act, "بستورد " + uris.size() + " ملف…");
        // Copying and decoding run off the main thread. Each file is imported on its own, so a
        // failing file is skipped and left out of the count instead of aborting the batch.
        new Thread(new Runnable() { public void run() {
            File dir = store.mediaDir();
            int ok = 0;
            for (Uri u : uris) {
                try {
                    if (video) {
                        File pf = Img.importVideo(act, u, dir);
                        // The poster frame is built from the imported copy's path; if this throws,
                        // the whole video is dropped because addItem is never reached.
                        File poster = Img.makePoster(pf.getAbsolutePath(), dir);
                        store.addItem(albumId, "video", pf, poster, "", null);
                    } else {
                        File pf = Img.importImage(act, u, dir);
                        store.addItem(albumId, "image", pf, null, "", null);
                    }
                    ok++;
                } catch (Throwable ignored) { }
            }
            final int done = ok;
            // The toast and reload touch views, so they are posted back through Ui.onMain.
            Ui.onMain(new Runnable() { public void run() {
                Ui.toast(act, done > 0 ? "تمت إضافة " + done + " ❤️" : "معلش، الملفات دي مش اتضافت");
                reload();
            }});
        }}, "import").start();
    }

    private void itemMenu(final Store.Item it) {
        String[] opts = {"تعديل الوصف", "تعيين كغلاف الألبوم", "تحريك لقدام", "تحريك لورا", "حذف"};
        new AlertDialog.Builder(act, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(it.isVideo() ? "فيديو" : "صورة")
                .setItems(opts, new DialogInterface.OnClickListener() {
                    // w is the index into opts: 0 edits the caption, 1 sets the cover, 2 and 3
                    // move the item, and anything else deletes.
                    public void onClick(DialogInterface d, int w) {
                        // The entered text is trimmed before it is saved.
                        if (w == 0) Ui.prompt(act, "وصف الصورة", it.caption, "اكتب حاجة عن اللحظة دي…", new Ui.TextCallback() { public void onText(String v) {
                            store.setCaption(it.id, v.trim()); reload();
                        }});
                        else if (w == 1) { store.setAlbumCover(albumId, it.id); Ui.toast(act, "بقى غلاف الألبوم ❤️"); reload(); }
                        else if (w == 2) { store.move(it.id, 1); reload(); }
                        else if (w == 3) { store.move(it.id, -1); reload(); }
                        else {
                            // Deletion asks for confirmation first; after deleting, Img's cache is
                            // cleared and the grid reloaded.
                            Ui.confirm(act, "حذف؟", "هيتحذف من الألبوم خالص.", new Runnable() { public void run() {
                                store.deleteItem(it.id); Img.clearCache(); reload();
                            }});
                        }
                    }
                }).show();
    }

    /* ========== مكوّن الشبكة ========== */

    private class ItemAdapter extends BaseAdapter {
        public int getCount() { return items.size(); }
        public Object getItem(int p) { return items.get(p); }
        public long getItemId(int p) { return items.get(p).id; }
        /**
         * Builds a fresh cell on every call without reusing convertView, reading from the shared
         * items list.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Store.Item it = items.get(position);
            FrameLayout cellView = new FrameLayout(act);
            cellView.setBackground(Ui.round(0xFF15151C, Ui.dp(act, 12), Ui.dp(act, 1), 0x33D4AF37));

            ImageView img = new ImageView(act);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cellView.addView(img, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            // The cell size is passed so the thumbnail loads at the size it will be shown.
            Mem.loadInto(img, it, cell);

            if (it.isVideo()) {
                TextView play = Ui.text(act, "▶", 13, 0xFFF6F2E9, Theme.bold());
                play.setGravity(Gravity.CENTER);
                play.setBackground(Ui.circle(0x99000000, Ui.dp(act, 1), 0x66D4AF37));
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Ui.dp(act, 26), Ui.dp(act, 26));
                lp.gravity = Gravity.CENTER;
                cellView.addView(play, lp);
            }
            if (it.caption != null && !it.caption.isEmpty()) {
                // Captions are cut with Ui.clip at 26 and capped at two lines, over a gradient
                // from nearly opaque black at the bottom to transparent at the top.
                TextView cap = Ui.text(act, Ui.clip(it.caption, 26), 9, 0xFFB9B2A4, Theme.body());
                cap.setMaxLines(2);
                cap.setPadding(Ui.dp(act, 5), Ui.dp(act, 14), Ui.dp(act, 5), Ui.dp(act, 4));
                cap.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xE6000000, 0x00000000}));
                cellView.addView(cap, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));
            }
            // AbsListView params fix each cell as a cell-by-cell square, so every grid row has the
            // same height.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(cell, cell);
            cellView.setLayoutParams(lp);
            return cellView;
        }
    }
}
