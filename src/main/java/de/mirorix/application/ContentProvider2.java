/*
 * Declares only getters returning resource ids (plus one ColorStateList), so implementations carry
 * no behaviour. Callers treat even and odd values as pairs and normal and pressed values as pairs.
 */
package de.mirorix.application;

import android.content.res.ColorStateList;

/**
 * The seasonal theme chosen by AppSettings.getContentProvider(): resource ids of images, colours
 * and backgrounds (ThemeResources, WinterTheme).
 */
public interface ContentProvider2 {

	int getSplashImage();

	int getMainBackground();

	int getTableBackground();

	/** Colour resource of the background behind the navigation grid. */
	int getBackgroundColor();

	/** Colour resources of even and odd rows; rows alternate only when the two colours differ. */
	int getEvenRowColorRes();

	int getOddRowColorRes();

	/**
	 * Colour resources of the table dividers and the submenu dividers.
	 */
	int getTableDividerColor();

	int getSubmenuDividerColor();

	/** Colour resources of an icon in its normal and its pressed state. */
	int getNormalColor();

	int getPressedColor();

	/**
	 * Unlike its siblings, this returns a ready ColorStateList rather than a resource id.
	 */
	ColorStateList getTextColor();

	/** Background drawables of even and odd list rows. */
	int getEvenRowColor();

	int getOddRowColor();

	/** Background drawables of navigation grid items; the selected one has a border. */
	int getItemBackground();

	int getSelectedItemBackground();
}
