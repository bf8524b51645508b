/*
 * Takes a snapshot of a clicked MenuItem into plain fields, read once at construction.
 */
package com.zendelix.framework.menu;

import android.content.Intent;
import android.view.MenuItem;

/**
 * A clicked options-menu item: its id, the path carried in its intent's "menu_tree" extra, and
 * the check state the click asks for (a checkable item toggles).
 */
public class MenuEntry {

    private final int id;
    private final String path;
    private final boolean checked;

    public MenuEntry(MenuItem item) {
        Intent intent = item.getIntent();
        this.id = item.getItemId();
        // Null when the item has no intent, or when its intent has no such extra.
        this.path = intent != null ? intent.getStringExtra("menu_tree") : null;
        // For a checkable item, the stored state is the one after the click: an item that was
        // checked when clicked gives false. A non-checkable item keeps its current state.
        this.checked = item.isCheckable() ? !item.isChecked() : item.isChecked();
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }
}
