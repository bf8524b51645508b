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
        // This uses the same preferences file as OfflineSettings.
        super(context, "preferences_offline_settings");
    }

    public boolean isAdditionalSdUsed()
    {
        return getBoolean("use_additional_sd", false);
    }

    public String getAdditionalSdDirectory()
    {
        return preferences().getString("additional_sd_directory", null);
    }

    public boolean isExternalStorageUsed()
    {
        return isAdditionalSdUsed() || isManualDirectoryUsed();
    }

    public boolean isManualDirectoryUsed()
    {
        return getBoolean("use_manual_directory", false);
    }

    public String getManualDirectory()
    {
        return preferences().getString("manual_directory", null);
    }

    public void setAdditionalSdUsed(boolean additionalSdUsed)
    {
        putBoolean("use_additional_sd", additionalSdUsed);
    }

    public void setAdditionalSdDirectory(String additionalSdDirectory)
    {
        putString("additional_sd_directory", additionalSdDirectory);
    }

    public void setManualDirectoryUsed(boolean manualDirectory)
    {
        putBoolean("use_manual_directory", manualDirectory);
    }

    public void addManualDirectory(String manualDirectory)
    {
        // The directory is added to the recent set before it is checked, so it is stored even if
        // it lacks offline.sqlite. Reading the set drops such entries again.
        Set<String> recentSet = getRecentManualDirectories();
        recentSet.add(manualDirectory);

        // All three values are written in one editor so they change together.
        preferences().edit()
                .putString("manual_directory", manualDirectory)
                .putStringSet("recent_manual_directories", recentSet)
                .putBoolean("use_manual_directory", true)
                .apply();
    }

    /**
     * Returns a new set containing only existing directories that hold an offline.sqlite file.
     * Paths that are no longer valid are dropped from the result but stay stored.
     */
    public Set<String> getRecentManualDirectories()
    {
        Set<String> stringSet = preferences().getStringSet("recent_manual_directories", new HashSet<String>());

        Set<String> validatedSet = new HashSet<>();
        for (String stringFile : stringSet)
        {
            File file = new File(stringFile);
            if (file.exists() && file.isDirectory() && new File(file, "offline.sqlite").exists())
            {
                validatedSet.add(stringFile);
            }
        }

        return validatedSet;
    }

    public boolean isCompatCheckEnabled()
    {
        return preferences().getBoolean("check_compat_mode", true);
    }

    public void setCompatCheckEnabled(boolean checkCompatMode)
    {
        putBoolean("check_compat_mode", checkCompatMode);
    }

    public boolean isCompatModeUsed()
    {
        return getBoolean("use_compat_mode", false);
    }

    public void setCompatModeUsed(boolean useCompatMode)
    {
        putBoolean("use_compat_mode", useCompatMode);
    }

}
