/*
 * Supplies the ContentProvider2 theme as fixed resource ids from R, so every call returns the same
 * value. Only the text color list is resolved at call time.
 */
package de.mirorix.application;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

import com.zendelix.eggental.R;

public class ThemeResources implements ContentProvider2 {

	@Override
	public int getSplashImage() {
		return R.drawable.splash;
	}

	@Override
	public int getMainBackground() {
		return R.drawable.mainbackground;
	}

	@Override
	public int getTableBackground() {
		return R.drawable.tablebackground;
	}

	@Override
	public int getBackgroundColor() {
		// The background and the even rows share table_color, while odd rows use
		// table_alternating_color.
		return R.color.table_color;
	}

	@Override
	public int getEvenRowColorRes() {
		return R.color.table_color;
	}

	@Override
	public int getOddRowColorRes() {
		return R.color.table_alternating_color;
	}

	@Override
	public int getTableDividerColor() {
		return R.color.table_divider_color;
	}

	@Override
	public int getSubmenuDividerColor() {
		return R.color.table_divider_color_submenu;
	}

	@Override
	public int getNormalColor() {
		return R.color.table_text_color;
	}

	@Override
	public int getPressedColor() {
		return R.color.activetable_text_color;
	}

	/**
	 * Resolves a new ColorStateList from the application context on each call.
	 */
	@Override
	public ColorStateList getTextColor() {
		return ContextCompat.getColorStateList(MyApplication.getAppContext(), R.color.list_text_selector);
	}
	/**
	 * Returns a drawable selector id, not a color; getOddRowColor does the same.
	 */
	@Override
	public int getEvenRowColor() {
		return R.drawable.list_background_selector;
	}
	@Override
	public int getOddRowColor() {
		return R.drawable.list_alternating_background_selector;
	}
	@Override
	public int getItemBackground() {
		return R.drawable.grid_background_selector;
	}
	@Override
	public int getSelectedItemBackground() {
		return R.drawable.grid_background_selector_with_border;
	}
	
}
