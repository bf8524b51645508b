/*
 * Exposes reads of one SharedPreferences file and a chaining Editor that gathers puts and removes
 * until apply writes them in one step. Each edit call starts a fresh editor, so changes staged on
 * one are not seen by another.
 */
package com.zendelix.framework.preferences;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Thin wrapper around one {@link SharedPreferences} file, handed out by
 * {@link BasePreferences#preferences()} for reads and for several writes in one editor.
 */
public class SharedPreferencesWrapper {

    private final SharedPreferences sharedPreferences;

    public SharedPreferencesWrapper(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        // Unlike BasePreferences.getStringSet, this returns the stored set itself rather than a
        // copy.
        return sharedPreferences.getStringSet(key, defaultValue);
    }

    public Editor edit() {
        return new Editor(sharedPreferences.edit());
    }

    /**
     * Collects changes and writes them together on {@link #apply()}.
     */
    public static class Editor {

        private final SharedPreferences.Editor editor;

        /**
         * Package-private, so Editors come only from edit.
         */
        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public Editor putStringSet(String key, Set<String> values) {
            editor.putStringSet(key, values);
            return this;
        }

        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        public void apply() {
            // Nothing staged on this Editor is written before this call, and an Editor that is
            // never applied changes nothing.
            editor.apply();
        }
    }
}
