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
	public int getTableColor() {
		return R.color.table_color;
	}

	@Override
	public int getTableAlternatingColor() {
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
	public int getTableTextColor() {
		return R.color.table_text_color;
	}

	@Override
	public int getActiveTableTextColor() {
		return R.color.activetable_text_color;
	}

	@Override
	public ColorStateList getListTextColors() {
		return ContextCompat.getColorStateList(MyApplication.getAppContext(), R.color.list_text_selector);
	}
	@Override
	public int getListBackground() {
		return R.drawable.list_background_selector;
	}
	@Override
	public int getListAlternatingBackground() {
		return R.drawable.list_alternating_background_selector;
	}
	@Override
	public int getGridBackground() {
		return R.drawable.grid_background_selector;
	}
	@Override
	public int getGridBackgroundWithBorder() {
		return R.drawable.grid_background_selector_with_border;
	}
	
}
