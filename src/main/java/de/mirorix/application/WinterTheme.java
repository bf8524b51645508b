package de.mirorix.application;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

import com.zendelix.eggental.R;

/**
 * Holds all information about the winter theme,
 * e. g. ressource-identifiers
 */

public class WinterTheme implements ContentTheme
{
    @Override
    public int getSplashImage()
    {
        return R.drawable.splash_winter;
    }

    @Override
    public int getMainBackground()
    {
        return R.drawable.mainbackground_winter;
    }

    @Override
    public int getTableBackground()
    {
        return R.drawable.tablebackground_winter;
    }

    @Override
    public int getTableColor()
    {
        return R.color.table_winter_color;
    }

    @Override
    public int getTableAlternatingColor()
    {
        return R.color.table_winter_alternating_color;
    }

    @Override
    public int getTableDividerColor()
    {
        return R.color.table_winter_divider_color;
    }

    @Override
    public int getTableDividerColorSubmenu()
    {
        return R.color.table_winter_divider_color_submenu;
    }

    @Override
    public int getTableTextColor()
    {
        return R.color.table_winter_text_color;
    }

    @Override
    public int getActiveTableTextColor()
    {
        return R.color.activetable_winter_text_color;
    }

    @Override
    public ColorStateList getListTextColors()
    {
        // Needs MyApplication.onCreate to have run first, because appContext is null before then.
        Context context = MyApplication.getAppContext();
        return ContextCompat.getColorStateList(context, R.color.list_text_selector_winter);
    }

    @Override
    public int getListBackgroundSelector()
    {
        return R.drawable.list_background_selector_winter;
    }

    @Override
    public int getListAlternatingBackgroundSelector()
    {
        return R.drawable.list_alternating_background_selector_winter;
    }

    @Override
    public int getGridBackgroundSelector()
    {
        return R.drawable.grid_background_selector_winter;
    }

    @Override
    public int getGridBorderBackgroundSelector()
    {
        return R.drawable.grid_background_selector_with_border_winter;
    }
}
