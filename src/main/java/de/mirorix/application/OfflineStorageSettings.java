/*
 * Stores settings for where offline data is kept, in the same preference file as OfflineSettings.
 * External storage counts as active when either the additional SD card or a custom directory is
 * chosen. Custom directories are remembered in a recent list. Reads of that list keep only
 * directories that still contain "offline.sqlite".
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class OfflineStorageSettings extends BasePreferences
{
    public OfflineStorageSettings(Context context)
    {
        super(context, "preferences_offline_settings");
    }

    public boolean isExternalStorageEnabled()
    {
        return getBoolean("use_additional_sd", false);
    }

    public String getPreferredExternalDir()
    {
        // Read through preferences() directly, defaulting to null.
        return preferences().getString("additional_sd_directory", null);
    }

    public boolean isExternalStorageActive()
    {
        return isExternalStorageEnabled() || isCustomDirectorySelected();
    }

    public boolean isCustomDirectorySelected()
    {
        return getBoolean("use_manual_directory", false);
    }

    public String getCustomDirectory()
    {
        return preferences().getString("manual_directory", null);
    }

    public void setUseExternalStorage(boolean additionalSdUsed)
    {
        putBoolean("use_additional_sd", additionalSdUsed);
    }

    public void setAdditionalSdDirectory(String additionalSdDirectory)
    {
        putString("additional_sd_directory", additionalSdDirectory);
    }

    public void setCustomDirectorySelected(boolean manualDirectory)
    {
        putBoolean("use_manual_directory", manualDirectory);
    }

    public void setCustomDirectory(String manualDirectory)
    {
        // getDirectories has already dropped stale entries, so saving also prunes them. The new
        // directory is added without the "offline.sqlite" check.
        Set<String> recentSet = getDirectories();
        recentSet.add(manualDirectory);

        // One edit writes the directory, the recent list and the use flag together, so selecting a
        // directory also enables it.
        preferences().edit()
                .putString("manual_directory", manualDirectory)
                .putStringSet("recent_manual_directories", recentSet)
                .putBoolean("use_manual_directory", true)
                .apply();
    }

    public Set<String> getDirectories()
    {
        Set<String> stringSet = preferences().getStringSet("recent_manual_directories", new HashSet<String>());

        // Copies into a new set, so callers such as setCustomDirectory can add to the result
        // without touching the set held by preferences.
        Set<String> validatedSet = new HashSet<>();
        for (String stringFile : stringSet)
        {
            File file = new File(stringFile);
            // An entry survives only if it is an existing directory that contains
            // "offline.sqlite".
            if (file.exists() && file.isDirectory() && new File(file, "offline.sqlite").exists())
            {
                validatedSet.add(stringFile);
            }
        }

        return validatedSet;
    }

    public boolean isCompatCheckEnabled()
    {
        // Defaults to true.
        return preferences().getBoolean("check_compat_mode", true);
    }

    public void setLegacyTileStorage(boolean checkCompatMode)
    {
        // Writes the key that isCompatCheckEnabled reads.
        putBoolean("check_compat_mode", checkCompatMode);
    }

    public boolean useSeparateTileDatabase()
    {
        return getBoolean("use_compat_mode", false);
    }

    public void setLegacyOfflineMode(boolean useCompatMode)
    {
        // Writes the key that useSeparateTileDatabase reads.
        putBoolean("use_compat_mode", useCompatMode);
    }

}
