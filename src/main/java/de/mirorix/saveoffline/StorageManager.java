/*
 * Builds and applies the storage-location menu for the offline cache, and reports the current
 * location, its contents and a space check. buildStorageOptions makes a MenuTree whose item ids
 * encode the choice: -1 internal, -2 external, -3 the custom directory, -4 adding a directory, and
 * 1 upward for extra saved directories. applyStorageOption maps an id back onto cache-preference
 * changes. For every id except -4, it then reinitialises the image loader and upgrades the offline
 * database. Paths come from StorageUtils.
 */
package de.mirorix.saveoffline;

import android.content.Context;

import com.zendelix.eggental.R;
import com.zendelix.framework.menutree.MenuTree;

import de.mirorix.application.AppSettings;
import de.mirorix.application.FeatureFlags;
import de.mirorix.application.Services;
import de.mirorix.images.ImageLoaderConfig;

import java.io.File;
import java.util.List;
import java.util.Set;

public class StorageManager {

    private Context context;
    private FeatureFlags settings;

    public StorageManager(Context context) {
        this.context = context;
        this.settings = AppSettings.getFlags();
    }

    public boolean hasExternalStorage() {
        return StorageUtils.hasMultipleExternalStorage(context);
    }

    /**
     * Returns true whenever the debug flag is off. Otherwise the current cache size is subtracted
     * from getCacheDuration(). If that is negative, or the requested size takes it to
     * -getCacheTimeout() or below, the method returns false. Example: a limit of 1000, 400 used
     * and a timeout of 50: size 700 gives -100, so false; size 620 gives -20, so true.
     */
    public boolean hasSpaceFor(long size) {
        if (!settings.isDebugEnabled()) {
            return true;
        }
        FileSet storage = getStorageInfo();
        long freeSize = settings.getCacheDuration() - storage.computeSize((FileSet.ProgressListener) null);
        if (freeSize < 0) {
            return false;
        }
        if (freeSize - size <= -settings.getCacheTimeout()) {
            return false;
        }
        return true;
    }

    public MenuTree buildStorageOptions() {
        MenuTree result = new MenuTree(null, 0);
        MenuTree internalStorage = new MenuTree(context.getString(R.string.Interner_Speicher), -1);
        boolean hasCustomStorageDir = Services.getCachePreferences().isCustomDirectorySelected();
        internalStorage.setCheckable(true);
        // Internal storage is checked only when neither external storage nor the custom directory
        // is active.
        internalStorage.setChecked(!Services.getCachePreferences().isExternalStorageActive() && !hasCustomStorageDir);
        result.addChild(internalStorage);
        if (hasExternalStorage()) {
            MenuTree externalStorage = new MenuTree(context.getString(R.string.Externer_Speicher), -2);
            externalStorage.setCheckable(true);
            externalStorage.setChecked(Services.getCachePreferences().isExternalStorageActive());
            result.addChild(externalStorage);
        }
        String dirName = Services.getCachePreferences().getCustomDirectory();
        if (dirName != null) {
            MenuTree otherStorage = new MenuTree(dirName, -3);
            otherStorage.setCheckable(true);
            otherStorage.setChecked(hasCustomStorageDir);
            result.addChild(otherStorage);
        }
        Set<String> offlineCacheDirs = Services.getCachePreferences().getDirectories();
        // Extra saved directories are listed only when the logging flag is on. Their ids count up
        // from 1 and skip the custom directory, which already has its own item.
        if (settings.isLoggingEnabled()) {
            int index = 1;
            for (String path : offlineCacheDirs) {
                if (dirName != null && dirName.equals(path)) {
                    // we already have it, skip it
                    continue;
                }
                MenuTree additionalStorage = new MenuTree(path, index++);
                additionalStorage.setCheckable(true);
                additionalStorage.setChecked(false);
                result.addChild(additionalStorage);
            }
        }
        // Both labels share id -4. "Add directory" appears when logging is on or no directories
        // are saved; otherwise "other directory" appears.
        if (settings.isLoggingEnabled() || offlineCacheDirs.size() == 0) {
            MenuTree addStorage = new MenuTree(context.getString(R.string.Verzeichnis_hinzufuegen) + " ...", -4);
            addStorage.setCheckable(false);
            result.addChild(addStorage);
        } else {
            MenuTree addStorage = new MenuTree(context.getString(R.string.Anderes_Verzeichnis) + " ...", -4);
            addStorage.setCheckable(false);
            result.addChild(addStorage);
        }
        return result;
    }

    public List<String> getStorageDirs() {
        return StorageUtils.getExternalRoots(context);
    }

    public boolean applyStorageOption(MenuTree item) {
        boolean result = false;
        // Choosing -4 changes nothing and skips the reinitialisation.
        if (applyOptionSelection(item)) {
            ImageLoaderConfig.initLoader(context);
            OfflineDatabase.open().upgrade();
            result = true;
        }
        return result;
    }

    private boolean applyOptionSelection(MenuTree item) {
        boolean result = true;
        switch (item.getId()) {
            case -4:
                result = false;
                break;
            case -3:
                Services.getCachePreferences().setCustomDirectorySelected(true);
                break;
            case -2:
                Services.getCachePreferences().setCustomDirectorySelected(false);
                Services.getCachePreferences().setUseExternalStorage(true);
                break;
            case -1:
                Services.getCachePreferences().setCustomDirectorySelected(false);
                Services.getCachePreferences().setUseExternalStorage(false);
                break;
            default:
                // A positive id stores the item's title as the custom directory without changing
                // the custom-selected flag.
                Services.getCachePreferences().setCustomDirectory(item.getTitle());
                break;
        }
        return result;
    }

    public String getStorageName() {
        String result;
        if (Services.getCachePreferences().isCustomDirectorySelected()) {
            result = Services.getCachePreferences().getCustomDirectory();
        } else if (Services.getCachePreferences().isExternalStorageEnabled()) {
            result = context.getString(R.string.Externer_Speicher);
            // The root path is appended only when there is more than one external root and the
            // root can be resolved.
            if (StorageUtils.getExternalRoots(context).size() > 1) {
                String rootPath = StorageUtils.getRootPath(StorageUtils.getOfflineDir(context));
                if (rootPath != null) {
                    result = result.concat(" (" + rootPath + ")");
                }
            }

        } else {
            result = context.getString(R.string.Interner_Speicher);
        }
        return result;
    }

    public File getStorageDir() {
        return StorageUtils.getOfflineDir(context);
    }

    public FileSet getStorageInfo() {
        return new FileSet(StorageUtils.getOfflineDir(context));
    }

}
