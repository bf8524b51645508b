/*
 * Provides the winter theme's resource ids for each ContentProvider2 accessor. getTextColor is the
 * only method that resolves a resource rather than returning an id, and it uses the static
 * application context.
 */
package de.mirorix.application;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

import com.zendelix.eggental.R;

/**
 * Holds all information about the winter theme,
 * e. g. ressource-identifiers
 */

public class WinterTheme implements ContentProvider2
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
    public int getBackgroundColor()
    {
        return R.color.table_winter_color;
    }

    @Override
    public int getEvenRowColorRes()
    {
        // Even rows share the plain background color.
        return R.color.table_winter_color;
    }

    @Override
    public int getOddRowColorRes()
    {
        return R.color.table_winter_alternating_color;
    }

    @Override
    public int getTableDividerColor()
    {
        return R.color.table_winter_divider_color;
    }

    @Override
    public int getSubmenuDividerColor()
    {
        return R.color.table_winter_divider_color_submenu;
    }

    @Override
    public int getNormalColor()
    {
        return R.color.table_winter_text_color;
    }

    @Override
    public int getPressedColor()
    {
        return R.color.activetable_winter_text_color;
    }

    @Override
    public ColorStateList getTextColor()
    {
        // Requires MyApplication.onCreate to have stored the context.
        Context context = MyApplication.getAppContext();
        return ContextCompat.getColorStateList(context, R.color.list_text_selector_winter);
    }

    @Override
    public int getEvenRowColor()
    {
        // Returns a drawable selector id, not a color id.
        return R.drawable.list_background_selector_winter;
    }

    @Override
    public int getOddRowColor()
    {
        return R.drawable.list_alternating_background_selector_winter;
    }

    @Override
    public int getItemBackground()
    {
        return R.drawable.grid_background_selector_winter;
    }

    @Override
    public int getSelectedItemBackground()
    {
        return R.drawable.grid_background_selector_with_border_winter;
    }
}
