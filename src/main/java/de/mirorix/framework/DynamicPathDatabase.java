/*
 * Routes callers to one shared connection per database directory, and setFile can switch that
 * directory at runtime. Attaching a caller records the current directory's absolute path for it.
 * It then creates or reuses a ConnectionDatabase keyed by that path, and that object does the
 * counting and opening. Detaching goes to the recorded path. getDatabase returns the handle of the
 * connection for the current directory, and every schema hook of a connection calls back into this
 * outer object.
 */
package de.mirorix.framework;

import android.database.sqlite.SQLiteDatabase;

import de.mirorix.helpers.AppLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class DynamicPathDatabase extends CallerCountedDatabase {
    /**
     * Entries are never removed, so a connection whose callers have all left stays here closed and
     * reopens lazily on the next getDatabase for its path.
     */
    private Map<String, CallerCountedDatabase> connections;
    /**
     * Each caller is mapped to the path it attached to, so detaching after setFile still reaches
     * the connection it actually uses.
     */
    private Map<String, String> attachedNames;
    private File file;

    public DynamicPathDatabase(File file) {
        super();
        this.connections = new HashMap<String, CallerCountedDatabase>();
        this.attachedNames = new HashMap<String, String>();
        this.file = file;
    }

    @Override
    public synchronized void addCaller(String caller) {
        // With no file set, attaching does nothing and the caller is not recorded.
        if(file != null) {
            AppLog.debug(this.getClass(), "DynamicPathDatabase: attach for " + caller + ", " + file.getAbsolutePath());

            // A caller already attached is ignored even if the file has changed since; it has to
            // be removed before it can attach to the new path.
            if (!attachedNames.containsKey(caller)) {
                AppLog.debug(this.getClass(), "DynamicPathDatabase: attach(1) for " + caller + ", " + file.getAbsolutePath());
                final String filename = file.getAbsolutePath();
                attachedNames.put(caller, filename);

                CallerCountedDatabase db = this.connections.get(file.getAbsolutePath());
                if (db == null) {
                    AppLog.debug(this.getClass(), "DynamicPathDatabase: attach(2) creating connection for " + caller
                            + ", " + file.getAbsolutePath());
                    db = new ConnectionDatabase(file);
                    connections.put(file.getAbsolutePath(), db);
                } else {
                    AppLog.debug(this.getClass(), "DynamicPathDatabase: attach(2) using existing connection for " + caller
                            + ", " + file.getAbsolutePath());
                }

                // The connection ignores duplicate names, and it closes when its own last caller
                // is removed.
                db.addCaller(caller);
            }
        }
    }

    @Override
    public synchronized void removeCaller(String caller) {
        AppLog.debug(this.getClass(), "DynamicPathDatabase: detach for " + caller);

        if(attachedNames.containsKey(caller)) {
            AppLog.debug(this.getClass(), "DynamicPathDatabase: detach(1) for " + caller);
            String filename = attachedNames.remove(caller);
            CallerCountedDatabase db = connections.get(filename);

            if(db != null) {
                AppLog.debug(this.getClass(), "DynamicPathDatabase: detach(2) from connection for " + caller);
                db.removeCaller(caller);
            } else {
                AppLog.debug(this.getClass(), "DynamicPathDatabase: detach(2) from missing connection for " + caller);
            }
        }
    }

    /**
     * This does not move existing callers or close any connection; only later addCaller and
     * getDatabase calls use the new path.
     */
    public synchronized void setFile(File file) {
        this.file = file;
    }

    @Override
	protected File getDatabaseFile() {
        return file;
	}

    @Override
    public synchronized SQLiteDatabase getDatabase() {
        CallerCountedDatabase db = null;
        if(file != null) {
            // This is null when no caller has attached for the current path yet, because
            // connections are created only in addCaller.
            db = this.connections.get(file.getAbsolutePath());
        }

        SQLiteDatabase database = null;
        if(db != null) {
            database = db.getDatabase();
        }

        if (database != null && !database.isOpen()) {
            database = null;
        }

        return database;
    }

    /**
     * The directory is fixed for each instance, so every connection keeps its own handle while the
     * outer file changes.
     */
    private class ConnectionDatabase extends CallerCountedDatabase {
        private File file;

        @Override
        protected int getVersion() {
            return DynamicPathDatabase.this.getVersion();
        }

        @Override
        protected File getDatabaseFile() {
            return file;
        }

        @Override
        protected String getDatabaseName() {
            return DynamicPathDatabase.this.getDatabaseName();
        }

        @Override
        protected String getJournalName() {
            return DynamicPathDatabase.this.getJournalName();
        }

        @Override
        protected void onUpgrade(SQLiteDatabase db) {
            DynamicPathDatabase.this.onUpgrade(db);
        }

        @Override
        protected boolean usesWal() {
            return DynamicPathDatabase.this.usesWal();
        }

        private ConnectionDatabase(File file) {
            this.file = file;
        }
    }
}
