/*
 * Shows the stored albums as a two-column grid of cover cards and lets the user open, add, rename
 * or delete them. build() creates the views once, and every later refresh goes through reload(),
 * which re-reads store.albums() into the shared data list and puts either the grid or an
 * empty-state message into the content area. The adapter and both grid listeners index into that
 * same list by position, so the list on screen and the one behind the taps always match. Each
 * store change (add, rename, delete) is followed by reload().
 */
package com.belravik.mohamedgift;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * قسم "عالم ذكرياتنا": شبكة ألبومات بعمودين + إضافة وتغيير اسم وحذف.
 */
class MemoriesSection extends Section {

    private List<Store.Album> data = new ArrayList<Store.Album>();
    private AlbumAdapter adapter;
    private GridView grid;
    private LinearLayout content;

    public MemoriesSection(MainActivity a) { super(a); }

    @Override
    protected View build() {
        LinearLayout root = Ui.column(act);
        root.setBackgroundColor(0xFF07070A);

        root.addView(Ui.topBar(act, "عالم ذكرياتنا", new Runnable() {
            public void run() { act.pop(); }
        }, "+ ألبوم", new Runnable() {
            public void run() { newAlbum(); }
        }));

        content = Ui.column(act);
        // Height 0 with weight 1 makes the content area fill whatever height the top bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));

        int sw = act.getResources().getDisplayMetrics().widthPixels;
        int side = Ui.dp(act, 14);
        int gap = Ui.dp(act, 12);
        // Two columns share the width left after both side paddings and one gap; for example, 1080
        // px at density 3 gives (1080 - 84 - 36) / 2 = 480 px.
        final int colW = (sw - side * 2 - gap) / 2;

        grid = new GridView(act);
        grid.setNumColumns(2);
        grid.setColumnWidth(colW);
        grid.setHorizontalSpacing(gap);
        grid.setVerticalSpacing(gap);
        grid.setPadding(side, gap, side, Ui.dp(act, 24));
        // With clipping off, cards scroll through the padding area instead of being cut at its
        // edge.
        grid.setClipToPadding(false);
        // A transparent selector stops the grid from drawing a highlight over the cards.
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
                act.push(new AlbumSection(act, data.get(pos).id, data.get(pos).name));
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> p, View v, int pos, long id) {
                albumMenu(data.get(pos));
                // Returning true consumes the long press, so a normal item click does not also
                // fire.
                return true;
            }
        });

        adapter = new AlbumAdapter(colW);
        grid.setAdapter(adapter);
        return root;
    }

    @Override public void onShow() { reload(); }

    private void reload() {
        // The adapter reads the data field on every call, so replacing the reference and then
        // notifying is enough for it to see the new list.
        data = store.albums();
        adapter.notifyDataSetChanged();
        if (content == null) return;
        // Clearing first detaches the grid, because adding a view that already has a parent
        // throws, and this branch runs on every reload.
        content.removeAllViews();
        if (data.isEmpty()) {
            content.addView(Ui.emptyState(act, "📸", "لسه مفيش ألبومات",
                    "دوس «+ ألبوم» وابدأ تحط صور وفيديوهات ليك ولكريم"),
                    new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            TextView hint = Ui.text(act, "كل حاجة بتتحفظ جوه التطبيق، مش بتضيع لو قفلته أو حدّثته.",
                    12, 0xFF807A6E, Theme.body());
            hint.setGravity(Gravity.CENTER);
            hint.setPadding(Ui.dp(act, 30), Ui.dp(act, 6), Ui.dp(act, 30), 0);
            content.addView(hint);
        } else {
            content.addView(grid, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        }
    }

    private void newAlbum() {
        Ui.prompt(act, "ألبوم جديد", "", "اسم الألبوم… مثلاً: ليلة الجمعة",
                new Ui.TextCallback() {
            public void onText(String name) {
                String n = name.trim();
                // A blank or whitespace-only name still creates an album, using the default title.
                if (n.isEmpty()) n = "ألبوم جديد";
                store.addAlbum(n);
                reload();
            }
        });
    }

    private void albumMenu(final Store.Album alb) {
        String[] opts = new String[] { "تغيير الاسم", "حذف الألبوم" };
        new AlertDialog.Builder(act, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(alb.name)
                .setItems(opts, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // Index 0 is the rename entry; any other index is the delete entry.
                        if (which == 0) {
                            Ui.prompt(act, "اسم الألبوم", alb.name, "", new Ui.TextCallback() {
                                public void onText(String s) {
                                    // Blank input is ignored, so the album keeps its old name and
                                    // nothing reloads.
                                    if (!s.trim().isEmpty()) { store.renameAlbum(alb.id, s.trim()); reload(); }
                                }
                            });
                        } else {
                            Ui.confirm(act, "حذف الألبوم؟",
                                    "هيتحذف الألبوم وكل الصور والفيديوهات اللي جواه.",
                                    new Runnable() {
                                        public void run() {
                                            store.deleteAlbum(alb.id);
                                            // The image cache is cleared before reload() rebuilds
                                            // the cards.
                                            Img.clearCache();
                                            reload();
                                        }
                                    });
                        }
                    }
                }).show();
    }

    /* ---- المحوّل ---- */
    private class AlbumAdapter extends BaseAdapter {
        /**
         * The column width is fixed when the adapter is built; card height is derived from it, so
         * a 480 px column gives round(537.6) = 538 px.
         */
        private final int cw;
        AlbumAdapter(int colWidth) { cw = colWidth; }
        public int getCount() { return data.size(); }
        public Object getItem(int i) { return data.get(i); }
        public long getItemId(int i) { return data.get(i).id; }

        /**
         * The convert view is never reused, so every call builds a fresh card.
         */
        public View getView(int pos, View convert, ViewGroup parent) {
            final Store.Album al = data.get(pos);
            int h = Math.round(cw * 1.12f);

            FrameLayout card = new FrameLayout(act);
            card.setBackground(Ui.round(0xFF15151C, Ui.dp(act, 18), Ui.dp(act, 1), 0x66D4AF37));

            final ImageView cov = new ImageView(act);
            cov.setScaleType(ImageView.ScaleType.CENTER_CROP);
            card.addView(cov, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            // Without a cover path, the card shows only its rounded background.
            if (al.coverPath != null) {
                // A temporary item wraps the album cover so Mem.loadInto can load it. Both file
                // and poster point to the cover path, and kind selects video or image handling.
                Store.Item c = new Store.Item();
                c.file = al.coverPath;
                c.kind = al.isVideoCover ? "video" : "image";
                c.poster = al.coverPath;
                Mem.loadInto(cov, c, cw);
            }
            // تدرج سفلي للقراءة
            GradientDrawable grd = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] { 0xF2000000, 0x33000000, 0x00000000 });
            // Children are added in order cover, shade, label, and a FrameLayout draws later
            // children on top, so the dark gradient sits between the picture and the name.
            View shade = new View(act);
            shade.setBackground(grd);
            card.addView(shade, new FrameLayout.LayoutParams(MATCH_PARENT, Ui.dp(act, 86), Gravity.BOTTOM));

            TextView tn = Ui.text(act, al.name, 14, 0xFFF6F2E9, Theme.bold());
            tn.setSingleLine(true);
            tn.setEllipsize(TextUtils.TruncateAt.END);
            tn.setBackground(Ui.round(0xB3000000, Ui.dp(act, 10)));
            tn.setPadding(Ui.dp(act, 9), Ui.dp(act, 5), Ui.dp(act, 9), Ui.dp(act, 5));
            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
            tlp.leftMargin = Ui.dp(act, 8); tlp.bottomMargin = Ui.dp(act, 8);
            card.addView(tn, tlp);

            // The badge shows the album's count field next to the item label.
            TextView badge = Ui.chip(act, al.count + " عنصر");
            FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.START);
            blp.leftMargin = Ui.dp(act, 8); blp.topMargin = Ui.dp(act, 8);
            card.addView(badge, blp);

            // GridView children need AbsListView layout params; this gives each card the fixed
            // column width and the derived height.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(cw, h);
            card.setLayoutParams(lp);
            return card;
        }
    }
}
