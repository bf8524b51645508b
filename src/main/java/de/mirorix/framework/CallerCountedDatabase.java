/*
 * Counts named users of one SQLite database and opens it lazily on the first getDatabase call. It
 * closes the handle again when removeCaller leaves no users. Subclasses supply the directory, the
 * database and journal names, the target schema version, the WAL choice and the upgrade step. open
 * builds the path, opens the file with create-if-needed, switches on WAL if wanted and runs the
 * version check. On an SQLiteException it deletes the database and journal files and leaves the
 * handle null, so the next getDatabase call tries again.
 */
package de.mirorix.framework;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import de.mirorix.helpers.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class CallerCountedDatabase {
    /**
     * addCaller skips duplicates, so the size of this list is the number of distinct users still
     * holding the database.
     */
    private List<String> callers;
    private SQLiteDatabase database;

    protected CallerCountedDatabase() {
        this.callers = new ArrayList<String>();
    }

    protected abstract int getVersion();

    protected abstract void onUpgrade(SQLiteDatabase db);

    protected abstract File getDatabaseFile();

    protected abstract String getDatabaseName();

    protected abstract String getJournalName();

    protected abstract boolean usesWal();

    public void addCaller(String caller) {
        if(!callers.contains(caller)) {
            callers.add(caller);
            AppLog.info(this.getClass(), "added caller " + caller + ", current callers: " + callers.size());
        }
    }

    public void removeCaller(String caller) {
        if(callers.contains(caller)) {
            callers.remove(caller);
            AppLog.info(this.getClass(), "removed caller " + caller + ", current callers: " + callers.size());
        }

        // The close check runs even when the given caller was never registered, so removing any
        // name while no callers remain closes an open handle.
        if(callers.size() == 0) {
            AppLog.info(this.getClass(), "no caller remaining -> closing database");
            closeDatabase();
        }
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            open();
        }

        // A handle that was closed elsewhere is not reopened, because the field is still non-null
        // and open is skipped; callers get null until closeDatabase clears the field.
        return database != null && database.isOpen() ? database : null;
    }

    @SuppressLint("InlinedApi")
    private void open() {
        File databaseFile = getDatabaseFile();
        String databasePath = null;
        if (databaseFile != null) {
            // getDatabaseFile names a directory, and the database name is appended to it:
            // directory d with name n gives d/n. A null directory skips opening, so getDatabase
            // keeps returning null.
            databasePath = databaseFile.getAbsolutePath() + File.separator + getDatabaseName();
        }

        if (databasePath != null) {
            AppLog.info(this.getClass(), "Using database on path: " + databasePath);

            int flags = SQLiteDatabase.CREATE_IF_NECESSARY;
            // From JELLY_BEAN on, WAL is requested through the open flag; older releases switch it
            // on after opening instead.
            if (usesWal() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flags |= SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING;
            }

            try {
                database = SQLiteDatabase.openDatabase(databasePath, null, flags);
                if (usesWal() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    database.enableWriteAheadLogging();
                }

                upgrade();
            } catch (SQLiteException sqlEx) {
                sqlEx.printStackTrace();
                closeDatabase();
                // Removing the database and journal files lets the next open attempt start from a
                // newly created file.
                deleteFiles(databasePath);
                AppLog.error(this.getClass(), "Database couldn't be opened");
            }
        }
    }

    private void upgrade() {
        if (database != null) {
            AppLog.debug(this.getClass(), "Database has version " + database.getVersion());
            // Any difference triggers onUpgrade, including a stored version higher than the
            // target; a newly created file reports version 0.
            if (database.getVersion() != getVersion()) {
                AppLog.debug(this.getClass(), "Updating database to version " + getVersion());

                try {
                    onUpgrade(database);
                    // The version is written only after onUpgrade returns; if onUpgrade throws,
                    // the stored version stays as it was and the upgrade runs again on the next
                    // open.
                    database.setVersion(getVersion());
                    AppLog.debug(this.getClass(), "Database updated to " + database.getVersion());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private void deleteFiles(String databasePath) {
        File f = new File(databasePath);
        if (f.exists()) {
            f.delete();
        }

        // The journal path is made by putting the journal name in place of the database name
        // within the full path.
        f = new File(databasePath.replace(getDatabaseName(), getJournalName()));
        if (f.exists()) {
            f.delete();
        }
    }
}
