/*
 * Converts the fixed icon size from dp to pixels and reads the theme's bar height, using the icon
 * size when the theme defines none.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Pixel sizes shared by icon buttons and the bars that hold them.
 */
public class IconSizes {

	private static final int ICON_SIZE_DP = 48;

	/**
	 * The icon button size: 48 dp.
	 */
	public static int getIconSize(Context context) {
		// The size is scaled by display density and rounded; at density 2.625 this gives 48 ×
		// 2.625 = 126 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE_DP, context.getResources().getDisplayMetrics()));
	}

	/**
	 * The height of a bar: the theme's action bar size, or the icon size when the theme has none.
	 */
	public static int getBarHeight(Context context) {
		// Reads the attribute from this context's theme, so a themed context can give a different
		// height.
		TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
		// The icon size is the default when the theme does not set actionBarSize.
		int height = attributes.getDimensionPixelSize(0, getIconSize(context));
		// A TypedArray must be recycled after use; the value is read before this.
		attributes.recycle();
		return height;
	}
}
