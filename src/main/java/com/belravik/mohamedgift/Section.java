/*
 * Base class for the app's screens. MainActivity supplies itself and its store, and each subclass
 * supplies build, which view() calls and whose non-null result it caches. The lifecycle hooks do
 * nothing by default.
 */
package com.belravik.mohamedgift;

import android.content.Intent;
import android.view.View;

/** A screen shown by MainActivity. */
public abstract class Section {

    protected final MainActivity act;
    protected final Store store;

    private View root;

    protected Section(MainActivity a) {
        act = a;
        store = a.store;
    }

    /** Lazily builds & caches the section's root view, forcing RTL on it. */
    public final View view() {
        // A null build result is not cached, so build runs again on the next call.
        if (root == null) {
            root = build();
            if (root != null) root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        return root;
    }

    protected abstract View build();

    public void onShow() {}

    public void onHide() {}

    /** Return true if you handled the back press yourself. */
    public boolean onBack() { return false; }

    public void onDestroy() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
