/*
 * Resolves the offline data directory through ContextCompat.getExternalFilesDirs, where entry 0 is
 * primary storage and later entries are secondary volumes, and reports the free space there. A
 * usable custom directory comes first. Otherwise the Offline subfolder of a secondary volume is
 * used when external storage is enabled, or else the Offline subfolder of primary storage. Volumes
 * are compared by cutting each files dir at /Android/, the same root form that getExternalRoots
 * lists.
 */
package de.mirorix.saveoffline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

import de.mirorix.application.Services;
import de.mirorix.helpers.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

    /**
     * Returns null only when the custom directory is unusable and getExternalFilesDirs gives no
     * entries.
     */
    public static File getOfflineDir(Context context) {
        File appDir = null;
        if (isInternalDirUsable()) {
            appDir = new File(Services.getCachePreferences().getCustomDirectory()); //setting path to preference value (user set)
        } else {
            File[] roots = ContextCompat.getExternalFilesDirs(context, null);
            if (roots != null && roots.length > 0) {
                // Requires at least two roots, since index 0 is primary storage; with only one
                // root, the enabled preference is ignored and the primary Offline folder is used.
                if (Services.getCachePreferences().isExternalStorageEnabled() && roots.length > 1) { //has external storage
                    String extDirPath = Services.getCachePreferences().getPreferredExternalDir();
                    boolean found = false;

                    if (extDirPath != null) {
                        // Starts at 1 to skip primary storage; the stored preference matches only
                        // if it equals a root in getRootPath form, such as "/storage/sdcard1".
                        for (int i = 1; i < roots.length; i++) {
                            String rootPath = getRootPath(roots[i]);
                            if (rootPath != null && rootPath.equals(extDirPath)) {
                                AppLog.error(StorageUtils.class, "Using preferred external storage dir: " + extDirPath);
                                appDir = new File(roots[i], "Offline"); //set to the external dir (either from settings or 1st)
                                found = true;
                                break;
                            }
                        }
                    }

                    //take first external dir if no preference was given or the preference didn't match a previously found directory
                    if (!found) {
                        appDir = new File(roots[1], "Offline"); //set to the external dir (either from settings or 1st)
                    }
                } else {
                    appDir = new File(roots[0], "Offline"); //set to default value
                }
            }
        }
        if (appDir != null) {
            // mkdir creates only the last directory level and its result is not checked; a custom
            // directory was already created with mkdirs in isInternalDirUsable.
            appDir.mkdir();
        }
        return appDir;
    }

    /**
     * Returns the bytes available in the offline directory, or 0 if it cannot be resolved;
     * resolving it may create the directory.
     */
    public static long getFreeSpace(Context context) {
        File dir = StorageUtils.getOfflineDir(context);
        if (dir != null) {
            String path = dir.getAbsolutePath();
            return getAvailableBytes(path);
        } else {
            return 0;
        }
    }

    protected static boolean hasMultipleExternalStorage(Context context) {
        File[] roots = ContextCompat.getExternalFilesDirs(context, null);
        return roots != null && roots.length > 1;
    }

    /**
     * Cuts the path before the first /Android/, e.g. "/storage/sdcard1/Android/data/pkg/files"
     * gives "/storage/sdcard1"; a path without /Android/ is returned whole, and a null file gives
     * null.
     */
    protected static String getRootPath(File file) {
        String root = null;
        if (file != null) {
            root = file.getAbsolutePath();
            if (root.indexOf("/Android/") != -1) {
                root = root.substring(0, root.indexOf("/Android/"));
            }
        }
        return root;
    }

    /**
     * Lists the roots of secondary volumes only, skipping index 0 and null entries; returns an
     * empty list when there is just one root.
     */
    public static List<String> getExternalRoots(Context context) {
        File[] roots = ContextCompat.getExternalFilesDirs(context, null);
        List<String> externalRoots = new ArrayList<String>();

        if (roots != null && roots.length > 1) {
            for (int i = 1; i < roots.length; i++) {
                String root = getRootPath(roots[i]);
                if (root != null) {
                    externalRoots.add(root);
                }
            }
        }

        return externalRoots;
    }

    /**
     * Creates the custom directory if needed, then returns true only if it exists as a readable,
     * writable directory.
     */
    private static boolean isInternalDirUsable() {
        if (Services.getCachePreferences().isCustomDirectorySelected()) {
            String dbDir = Services.getCachePreferences().getCustomDirectory();
            if (dbDir != null) {
                File file = new File(dbDir);
                if (!file.exists()) {
                    file.mkdirs();
                }

                return file.exists() && file.isDirectory() && file.canRead() && file.canWrite();
            }
        }

        return false;
    }

    @SuppressLint("NewApi")
    public static long getAvailableBytes(String path) {
        long avail = 0;
        if (path != null) {
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT < 18) {
                // Casts to long before multiplying so large volumes do not overflow int, e.g. 4096
                // bytes × 1,000,000 blocks is 4,096,000,000, which is above Integer.MAX_VALUE.
                avail = (long) stat.getBlockSize() * stat.getAvailableBlocks();
            } else {
                avail = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            }
        }
        return avail;
    }

}
