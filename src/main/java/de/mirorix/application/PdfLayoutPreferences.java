/*
 * Stores the PDF export defaults, namely whether pictures are included and the map scale by enum
 * name, in "PDF_LAYOUT_PREFERENCES".
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

import de.mirorix.share.PdfLayoutOptions.MapScale;

public class PdfLayoutPreferences extends BasePreferences
{
    public PdfLayoutPreferences(Context context)
    {
        super(context, "PDF_LAYOUT_PREFERENCES");
    }

    public boolean isPdfIncludePictures()
    {
        return getBoolean("pictures", true);
    }

    public MapScale getPdfMapScale()
    {
        // Falls back to SCALE_1_25000 when unset. A stored name that is not a MapScale constant
        // makes valueOf throw.
        return MapScale.valueOf(getString("mapscale", MapScale.SCALE_1_25000.name()));
    }

    public void savePdfLayoutDefaults(boolean picturesSaved, MapScale layoutScale)
    {
        // Both values are written in one edit.
        preferences().edit()
                .putBoolean("pictures", picturesSaved)
                .putString("mapscale", layoutScale.name())
                .apply();
    }
}
