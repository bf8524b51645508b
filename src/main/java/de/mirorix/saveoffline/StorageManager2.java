/*
 * Finds candidate storage locations for offline data by parsing the output of the mount command
 * and, on API 19 and later, by listing /storage. It then picks the offline directory in this
 * order: a usable custom directory, enabled external storage, then the primary external AlpRegio
 * folder. It also runs the migration prompt, a two-step dialog that clears the legacy storage
 * preferences. It can also delete every offline_tiles.sqlite that findOldTileDatabases finds,
 * before showing a toast and running a follow-up action. The shared instance holds the two mount
 * lists, and refreshMounts rebuilds them from scratch, including whenever getOfflineDir reaches
 * its external-storage check.
 */
package de.mirorix.saveoffline;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.zendelix.async.ThreadUtils.Action;
import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults.ButtonAction;
import com.zendelix.framework.dialog.DialogResults.ResultHandler;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.application.AppDirectories.ExternalStorageDirectories;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.framework.ActivityLoadingTask;
import de.mirorix.helpers.AppLog;
import de.mirorix.views.DialogListeners;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class StorageManager2 {

    private static StorageManager2 instance = null;

    /**
     * Filled from fuse lines of the mount output; each entry is an existing path under /mnt or
     * /storage.
     */
    private List<String> mountedInternalDirs = new ArrayList<String>();
    /**
     * Candidate external roots: below API 19 they come from fat mount lines, otherwise from the
     * /storage entries that pass the name filter. getExternalOfflinePath uses entry 0 when no
     * preference is stored.
     */
    private List<String> externalDirs = new ArrayList<String>();

    public static StorageManager2 getInstance() {
        if (instance == null) {
            instance = new StorageManager2();
        }
        return instance;
    }

    /**
     * The first getInstance call therefore scans the mounts once before returning.
     */
    private StorageManager2() {
        refreshMounts();
    }

    /**
     * Both lists are cleared first, so if the mount command fails they hold only what the /storage
     * scan adds afterwards.
     */
    public void refreshMounts() {
        mountedInternalDirs.clear();
        externalDirs.clear();

        Runtime rt = Runtime.getRuntime();
        Process proc;

        try {
            // Exceptions from starting or reading the process are caught below and only printed,
            // so the /storage scan still runs.
            proc = rt.exec("mount");

            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;

            while ((line = br.readLine()) != null) {
                // Lines that mention secure or asec are skipped in both branches.
                boolean b = !line.contains("secure");
                boolean a = !line.contains("asec");
                if (a && b ) {
                    if (line.contains("fat")) {//external sd minus the primary ext-sd
                        // fat mounts are used only below API 19; from 19 on, the /storage listing
                        // further down supplies externalDirs instead.
                        if (Build.VERSION.SDK_INT < 19) {
                            String columns[] = line.split(" ");
                            if (columns.length > 1) {
                                File f = new File(columns[1]);
                                AppLog.info(getClass(), "Found external mount: " + f.getPath() + " " + f.exists());
                                // Same filter as the fuse branch: the path must exist and start
                                // with /mnt or /storage.
                                if (f.exists() && (f.getPath().startsWith("/mnt") || f.getPath().startsWith("/storage"))) {
                                    externalDirs.add(columns[1]);
                                }
                            }
                        }
                    } else if (line.contains("fuse")) {
                        // Splits on single spaces and takes column 1 as the mount point, e.g.
                        // "/dev/fuse /storage/emulated/0 fuse rw" gives "/storage/emulated/0".
                        String columns[] = line.split(" ");
                        if (columns.length > 1) {
                            File f = new File(columns[1]);
                            AppLog.info(getClass(), "Found internal mount: " + f.getPath() + " " + f.exists());
                            if (f.exists() && (f.getPath().startsWith("/mnt") || f.getPath().startsWith("/storage"))) {
                                mountedInternalDirs.add(columns[1]);
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // check all the directories
        if (Build.VERSION.SDK_INT >= 19) {
            File storeDirs = new File("/storage/"); //rooted directory which contains all mount points
            if (storeDirs.isDirectory()) {
                String[] dirs = storeDirs.list();
                if (dirs != null && dirs.length > 0) {
                    AppLog.info(getClass(), "found " + dirs.length + " storage directories");
                    for (int i = 0; i < dirs.length; i++) {
                        if (dirs[i] == null) {
                            AppLog.info(getClass(), (i + 1) + ". directory is null");
                            continue;
                        }
                        AppLog.info(getClass(), (i + 1) + ". directory: " + dirs[i]);
                        File dir = new File(storeDirs, dirs[i]);
                        if (dir.exists() && dir.isDirectory()) {
                            // The name is lower-cased first so the filter ignores case, e.g.
                            // SDCARD0 is excluded just like sdcard0.
                            String name = dir.getName().toLowerCase(Locale.GERMAN);
                            // Excludes sdcard0, emulated, self and any name starting with usb; a
                            // volume such as /storage/1234-ABCD passes.
                            if (!name.equals("sdcard0") && !name.equals("emulated") && !name.equals("self") && !name.startsWith("usb")) { //add an exception for OTG devices
                                //only add to list if can actually do something
                                AppLog.info(getClass(), "directory is ready for use");
                                externalDirs.add(dir.getPath());
                            }
                        }
                    }
                }
            }
        }

        // Logs the primary external storage path on every refresh; it does not change either list.
        AppLog.error(getClass(), "ExtStorageDir: " + Environment.getExternalStorageDirectory().getPath());

    }

    /**
     * Returns null when primary external storage is not mounted, or when getExternalFilesDir
     * returns null.
     */
    public File getExternalAlpRegioDir() {
        File dir = null;

        if (ExternalStorageDirectories.isExternalStorageMounted()) {
            // The flag chooses between the app's own external files directory and an AlpRegio
            // folder at the root of primary external storage; either one is created if missing.
            if (AppSettings.getFlags().useAppSpecificDir()) {
                dir = MyApplication.getAppContext().getExternalFilesDir(null);
            } else {
                dir = new File(Environment.getExternalStorageDirectory(), "AlpRegio");
            }
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
        }

        return dir;
    }

    /**
     * Once a branch is chosen, no later branch is tried: if external storage is enabled and found
     * but getExternalOfflinePath returns null, the result is null rather than the AlpRegio folder.
     */
    public File getOfflineDir() {
        File dir = null;
        if (isInternalDirUsable()) {
            dir = new File(Services.getCachePreferences().getCustomDirectory()); //setting path to preference value (user set)
        } else if (shouldUseExternalDir()) { //has external storage
            String offlineDir = getExternalOfflinePath();
            if (offlineDir != null)
                dir = new File(offlineDir); //set to the external dir (either from settings or 1st)
        } else if (ExternalStorageDirectories.isExternalStorageMounted()) {
            dir = getExternalAlpRegioDir(); //set to default value
        }

        // The result of mkdirs is not checked here, so callers receive the File even if creating
        // it failed.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Below API 19, returns false if any found root equals the primary external storage path, so
     * the primary card is not counted as an extra one. In every other case the result is whether
     * externalDirs is non-empty.
     */
    public boolean hasExternalStorage() {
        if (android.os.Build.VERSION.SDK_INT < 19) {
            String mountPath = Environment.getExternalStorageDirectory().getPath();
            for (String external : externalDirs) {
                if (external.equals(mountPath)) {
                    return false;
                }
            }
        } else {
            return externalDirs.size() > 0;
        }
        return externalDirs.size() > 0;
    }

    /**
     * Returns null when no external storage is found, or when the directory still does not exist
     * after mkdirs.
     */
    public String getExternalOfflinePath() {
        String dir = null;

        if (hasExternalStorage()) {
            String preferredExternalDir = Services.getCachePreferences().getPreferredExternalDir();
            // hasExternalStorage returned true, so externalDirs has at least one entry and get(0)
            // is in range.
            if (preferredExternalDir == null)
                preferredExternalDir = externalDirs.get(0); //choose first external dir if there is no preference value
            dir = buildOfflinePath(preferredExternalDir);

            File checkDir = new File(dir);
            if (!checkDir.exists()) { //create the dir if it doesnt exist - should only occur in the 1st run of new dir
                checkDir.mkdirs();
            }

            if (!checkDir.exists()) {
                dir = null;
            }
        }

        return dir;
    }

    /**
     * Returns the list field itself, so the next refreshMounts clears and refills the list the
     * caller holds.
     */
    public List<String> getExternalDirs() {
        return externalDirs;
    }

    /**
     * Below API 19, appends /AlpRegio; from 19 on, appends the app's external files path, e.g.
     * "/storage/sdcard1" becomes "/storage/sdcard1/Android/data/<package>/files".
     */
    public String buildOfflinePath(String RootPath) {
        if (Build.VERSION.SDK_INT < 19) {
            return RootPath.concat("/").concat("AlpRegio");
        } else {
            return RootPath.concat("/Android/data/").concat(MyApplication.getAppContext().getPackageName()).concat("/files");
        }
    }

    /**
     * Despite the name, this checks the user-selected custom directory: it creates the directory
     * if missing, then returns true only if it exists as a readable, writable directory. It
     * matches StorageUtils.isInternalDirUsable, so both classes accept the same custom directory.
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

    /**
     * Rescans the mounts first, so the answer reflects storage mounted right now, and requires the
     * external storage preference to be enabled.
     */
    private boolean shouldUseExternalDir() {
        refreshMounts();
        return Services.getCachePreferences().isExternalStorageEnabled() && hasExternalStorage();
    }

    public static void showMigrationPrompt(final BaseActivity baseActivity) {
        showMigrationPromptWithTask(baseActivity, null);
    }

    /**
     * First step of the migration: only the positive button opens the delete-or-keep dialog; any
     * other result closes the prompt without changing preferences.
     */
    public static void showMigrationPromptWithTask(final BaseActivity baseActivity, final Action postDeleteTask) {
        baseActivity.showDialog(AlertDialogFragment.newBuilder()
                .setMessage(R.string.offline_compat_mode_message)
                .setPositiveButton(R.string.Jetzt_umsteigen)
                .setNegativeButton(R.string.Spaeter_umsteigen), DialogListeners.create(new ResultHandler() {
            @Override
            public boolean onResult(final int requestCode, final ButtonAction action, final Intent data) {
                if (action == ButtonAction.POSITIVE) {
                    showDeleteOrKeepDialog(baseActivity, postDeleteTask);
                }

                return true;
            }
        }));
    }

    /**
     * Second step: yes deletes the old tile databases and no keeps them; both clear the legacy
     * preferences and run the follow-up. A cancel, possible because the dialog is cancelable,
     * matches neither case and does nothing.
     */
    private static void showDeleteOrKeepDialog(final BaseActivity baseActivity, final Action postDeleteTask) {
        baseActivity.showDialog(AlertDialogFragment.newBuilder()
                .setMessage(R.string.offline_compat_mode_delete_message)
                .setPositiveButton(baseActivity.getString(R.string.yes)
                        .concat(" (")
                        .concat(baseActivity.getString(R.string.Empfohlen))
                        .concat(")"))
                .setNegativeButton(R.string.no)
                .setCancelable(true), DialogListeners.create(new ResultHandler() {
            @Override
            public boolean onResult(final int requestCode, final ButtonAction action, final Intent data) {
                switch (action) {
                    case POSITIVE:
                        // keepOld false: look for old databases and delete them.
                        deleteOldDatabases(baseActivity, postDeleteTask, false);
                        break;

                    case NEGATIVE:
                        // keepOld true: only the preferences are reset, with no files touched.
                        deleteOldDatabases(baseActivity, postDeleteTask, true);
                        break;

                    default:
                        break;
                }
                return true;
            }
        }));
    }

    /**
     * The three preferences are reset first, so this happens whether or not any file is deleted
     * later.
     */
    private static void deleteOldDatabases(final BaseActivity baseActivity, final Action postDeleteTask, boolean keepOld) {
        Services.getCachePreferences().setUseExternalStorage(false);
        Services.getCachePreferences().setLegacyOfflineMode(false);
        Services.getCachePreferences().setLegacyTileStorage(false);

        // When deleting and at least one old database is found, the work moves to the background
        // task and this method returns early; otherwise the toast and the follow-up run at once
        // further down.
        if (!keepOld) {
            //only show loading dialog when there are something to delete
            Set<String> oldDatabases = findOldTileDatabases();
            if (oldDatabases.size() > 0) {
                //delete Files on background thread
                (new ActivityLoadingTask<String, Void, Void>(baseActivity, R.string._Wird_geloescht___, false) {
                    @Override
                    protected Void doInBackground(String... params) {
                        // Each path is deleted on its own: null entries are skipped and a failed
                        // delete is ignored, so one file does not stop the rest.
                        if (params == null) return null;

                        for (String param : params) {
                            if (param == null) continue;
                            File dbFile = new File(param);
                            dbFile.delete();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        onDeleteFinished(aVoid);
                    }

                    // Mirrors the immediate path at the end of deleteOldDatabases: the toast and
                    // the follow-up run only while the activity is still active.
                    protected void onDeleteFinished(Void aVoid) {
                        // Called here because the onPostExecute override above replaces the
                        // superclass version and routes through this method.
                        super.onPostExecute(aVoid);
                        if (baseActivity.isActive()) {
                            Toast.makeText(baseActivity, R.string.Die_verbesserte_Offline_Funktionalitaet_kann_nun_genutzt_werden_, Toast.LENGTH_LONG).show();
                            if (postDeleteTask != null) {
                                postDeleteTask.run2();
                            }
                        }
                    }
                }).executeOnPool(findOldTileDatabases().toArray(new String[oldDatabases.size()]));
                return;
            }
        }

        // Reached when files are kept or no old database was found.
        if (baseActivity.isActive()) {
            Toast.makeText(baseActivity, R.string.Die_verbesserte_Offline_Funktionalitaet_kann_nun_genutzt_werden_, Toast.LENGTH_LONG).show();
            if (postDeleteTask != null) {
                postDeleteTask.run2();
            }
        }
    }

    /**
     * Collects every directory where offline_tiles.sqlite might be: those stored in cache
     * preferences, this class's offline dir, the StorageUtils offline dir, the primary external
     * AlpRegio dir and the external offline path. Returns the absolute paths of files that exist
     * and are readable; because the result is a set, duplicate directories and duplicate paths
     * collapse.
     */
    public static Set<String> findOldTileDatabases() {
        Set<String> oldDirs = Services.getCachePreferences().getDirectories();
        StorageManager2 storageManager2 = StorageManager2.getInstance();

        File offlineDir = storageManager2.getOfflineDir();
        if (offlineDir != null) {
            oldDirs.add(offlineDir.getAbsolutePath());
        }

        // offline_tiles.sqlite is opened where offline.sqlite lives (OfflineTileDatabase).
        File currentDir = StorageUtils.getOfflineDir(MyApplication.getAppContext());
        // Including this directory means the file that OfflineTileDatabase currently opens is also
        // found, and the migration deletes it.
        if (currentDir != null) {
            oldDirs.add(currentDir.getAbsolutePath());
        }

        File externalAlpRegioDir = storageManager2.getExternalAlpRegioDir();
        if (externalAlpRegioDir != null) {
            oldDirs.add(externalAlpRegioDir.getAbsolutePath());
        }

        // The getOfflineDir call above rescans the mounts, and this call may create its directory,
        // so scanning changes both the mount lists and the file system.
        String externalOfflinePath = storageManager2.getExternalOfflinePath();
        if (externalOfflinePath != null) {
            oldDirs.add(externalOfflinePath);
        }

        AppLog.debug(StorageManager2.class, "TileDB-MigrationTask: looking for old db files in " + oldDirs.size() + " directories");

        Set<String> oldDbFiles = new HashSet<String>();
        for (String oldDir : oldDirs) {
            // Only the main file name is checked in each directory; its -journal and WAL files are
            // not collected.
            File oldDb = new File(oldDir, "offline_tiles.sqlite");
            if (oldDb.exists() && oldDb.canRead()) {
                AppLog.debug(StorageManager2.class, "TileDB-MigrationTask found old tile db on " + oldDb.getAbsolutePath());
                oldDbFiles.add(oldDb.getAbsolutePath());
            } else {
                AppLog.debug(StorageManager2.class, "TileDB-MigrationTask no old tile db on " + oldDb.getAbsolutePath());
            }
        }

        AppLog.debug(StorageManager2.class, "TileDB-MigrationTask found " + oldDbFiles.size() + " databases in  " + oldDirs.size() + " directories");

        return oldDbFiles;
    }
}
