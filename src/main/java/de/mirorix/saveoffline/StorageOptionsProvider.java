/*
 * Offers the same storage menu and preference mapping as StorageManager, but backed by
 * StorageManager2. Items are not checkable and no add-directory item is built. applyStorageOption
 * only updates preferences and returns false just for id -4, without reinitialising the image
 * loader or database. getStorageName adds the preferred external directory rather than a root
 * path.
 */
package de.mirorix.saveoffline;

import android.content.Context;

import com.zendelix.eggental.R;
import com.zendelix.framework.menutree.MenuTree;

import de.mirorix.application.AppSettings;
import de.mirorix.application.FeatureFlags;
import de.mirorix.application.Services;

import java.util.List;

public class StorageOptionsProvider {

    private Context context;
    private StorageManager2 storage;
    private FeatureFlags settings;

    public StorageOptionsProvider(Context context) {
        this.context = context;
        this.storage = StorageManager2.getInstance();
        this.settings = AppSettings.getFlags();
    }

    public boolean hasExternalStorage() {
        return storage.hasExternalStorage();
    }

    public MenuTree buildStorageOptions() {
        MenuTree result = new MenuTree("root", 0);
        MenuTree internalStorage = new MenuTree(context.getString(R.string.Interner_Speicher), -1);
        result.addChild(internalStorage);
        if (hasExternalStorage()) {
            MenuTree externalStorage = new MenuTree(context.getString(R.string.Externer_Speicher), -2);
            result.addChild(externalStorage);
        }
        String dirName = Services.getCachePreferences().getCustomDirectory();
        if (dirName != null) {
            MenuTree otherStorage = new MenuTree(dirName, -3);
            result.addChild(otherStorage);
        }
        // Extra directories appear only with the logging flag on, numbered from 1, and the custom
        // directory is skipped.
        if (settings.isLoggingEnabled()) {
            int index = 1;
            for (String path : Services.getCachePreferences().getDirectories()) {
                if (dirName != null && dirName.equals(path)) {
                    // we already have it, skip it
                    continue;
                }
                MenuTree additionalStorage = new MenuTree(path, index++);
                result.addChild(additionalStorage);
            }
        }
        return result;
    }

    public List<String> getStorageDirs() {
        return storage.getExternalDirs();
    }

    public boolean applyStorageOption(MenuTree item) {
        boolean result = true;
        switch (item.getId()) {
            // buildStorageOptions here never produces -4, but an item with that id still changes
            // nothing and returns false.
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
                // A positive id stores the item's title as the custom directory and leaves the
                // custom-selected flag as it is.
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
            // The label gets the preferred external directory in parentheses when one is set.
            String additionalInfo = Services.getCachePreferences().getPreferredExternalDir();
            if (additionalInfo != null) {
                result = result.concat(" (" + additionalInfo + ")");
            }

        } else {
            result = context.getString(R.string.Interner_Speicher);
        }
        return result;
    }
}
