/*
 * Gives typed read and write access to one private SharedPreferences file, which is opened once in
 * the constructor and shared by every method. Each put or remove opens its own editor and applies
 * it, so several related writes become several separate applies, whereas preferences().edit()
 * collects them into one. Doubles are mapped onto longs, and string sets are copied on read.
 */
package com.zendelix.framework.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Base of the app's preference stores: each instance reads and writes one private
 * SharedPreferences file, named in the constructor. Every put is applied at once.
 */
public class BasePreferences {

    private final Context context;
    private final SharedPreferences sharedPreferences;

    public BasePreferences(Context context, String fileName) {
        // The application context is kept so that this object does not hold on to an activity. The
        // given context is used only if no application context is returned.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.sharedPreferences = this.context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferencesWrapper preferences() {
        return new SharedPreferencesWrapper(sharedPreferences);
    }

    /**
     * Builds a key from a pattern such as "last_speed_%s"; locale-independent so keys stay stable.
     */
    public String format(String pattern, Object value) {
        // Locale.US keeps digits in ASCII on every device, so format("last_speed_%s", 3) gives
        // last_speed_3 whatever the user's locale.
        return String.format(Locale.US, pattern, value);
    }

    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    public void remove(String key) {
        // apply updates the in-memory values at once and writes to disk in the background, so
        // reads made right after already see the change.
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * Removes every key of this file.
     */
    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    /**
     * Doubles are stored as the long of their bits, so no precision is lost.
     */
    public double getDouble(String key, double defaultValue) {
        // Without this check, a missing key would read as 0L and return 0.0 instead of
        // defaultValue.
        if (!sharedPreferences.contains(key)) {
            return defaultValue;
        }
        return Double.longBitsToDouble(sharedPreferences.getLong(key, 0L));
    }

    public void putDouble(String key, double value) {
        // The raw bits are kept exactly, NaN patterns included, so getDouble turns them back into
        // the identical double.
        sharedPreferences.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Returns a copy of the stored set (callers add to it and put it back); the default as given.
     */
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> values = sharedPreferences.getStringSet(key, null);
        // The default is returned as given, not copied.
        return values != null ? new HashSet<>(values) : defaultValue;
    }

    /**
     * Stores a copy of the set; null removes the key.
     */
    public void putStringSet(String key, Set<String> values) {
        sharedPreferences.edit().putStringSet(key, values).apply();
    }
}
