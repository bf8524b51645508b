/*
 * Sets a view background through View.setBackground, under a compat name for callers.
 */
package com.zendelix.framework.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setBackgroundCompat(View view, Drawable background) {
        view.setBackground(background);
    }
}
