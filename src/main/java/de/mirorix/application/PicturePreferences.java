/*
 * Stores whether pictures are saved to the gallery, in "PICTURES_PREFERENCES".
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

public class PicturePreferences extends BasePreferences
{
    public PicturePreferences(Context context)
    {
        super(context, "PICTURES_PREFERENCES");

        // The first construction writes true, so the getter's default of false applies only if the
        // key is later removed.
        if (!contains("save_pictures_to_gallery")) {
            setSavePicturesToGallery(true);
        }
    }

    public boolean shouldSaveExternal()
    {
        return getBoolean("save_pictures_to_gallery", false);
    }

    public void setSavePicturesToGallery(boolean enable)
    {
        putBoolean("save_pictures_to_gallery", enable);
    }

}
