/*
 * Names the extras that the dialog package writes into result Intents and gives null-tolerant
 * readers for them, so handlers never use the keys directly. A null Intent reads as no selection
 * and an unchecked box.
 */
package com.zendelix.framework.dialog;

import android.content.Intent;

import com.zendelix.framework.menutree.MenuTree;

/**
 * What a dialog reports when it closes: the button pressed and an Intent with the details read
 * by the static getters below.
 */
public final class DialogResults {

    /**
     * Package-private: only the dialog classes write these extras, and callers read them through
     * the getters below.
     */
    static final String EXTRA_SELECTED_INDEX = "dialog_selected_index";
    static final String EXTRA_SELECTED_ITEM = "dialog_selected_item";
    static final String EXTRA_CHECKBOX_CHECKED = "dialog_checkbox_checked";

    private DialogResults() {
    }

    public enum ButtonAction {
        POSITIVE,
        NEGATIVE,
        ITEM_SELECTED
    }

    /**
     * Receives a dialog's result.
     */
    public interface ResultHandler {

        /**
         * @return true if the result was handled
         */
        boolean onResult(int requestCode, ButtonAction action, Intent data);
    }

    /**
     * The id of the selected list item; for items given as strings that is their position.
     * -1 when nothing was selected.
     */
    public static int getSelectedIndex(Intent data) {
        // The -1 default also covers button results, which carry no index. A list item whose own
        // id is -1 reads the same as no selection.
        return data != null ? data.getIntExtra(EXTRA_SELECTED_INDEX, -1) : -1;
    }

    /**
     * The selected list item, or null when nothing was selected.
     */
    public static MenuTree getSelectedItem(Intent data) {
        // A button result has no item extra, so this returns null there as well.
        return data != null ? (MenuTree) data.getParcelableExtra(EXTRA_SELECTED_ITEM) : null;
    }

    /**
     * Whether the dialog's checkbox was checked when it closed.
     */
    public static boolean isCheckboxChecked(Intent data) {
        // Also false when the dialog had no checkbox, since the extra is then absent.
        return data != null && data.getBooleanExtra(EXTRA_CHECKBOX_CHECKED, false);
    }
}
