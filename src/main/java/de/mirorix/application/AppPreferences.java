/*
 * Typed getters and setters over the shared "ApplicationPreferences" store for app-wide state: a
 * rotating splash index, first-run and version markers, update timestamps and throttles. Time
 * checks compare stored epoch milliseconds with System.currentTimeMillis(). A missing key reads as
 * 0, so a check that was never recorded always reports as due.
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;
import com.zendelix.units.UnitFactory;

import de.mirorix.objects.TreeType;

public class AppPreferences extends BasePreferences {

	public AppPreferences(Context context) {
		super(context, "ApplicationPreferences");
	}
    /**
     * Round-robin over count items: returns the stored index and stores the next one. With count
     * 3, successive calls return 0, 1 and 2. The stored 3 then exceeds count - 1, so it resets and
     * 0 is returned again. If count shrinks, an out-of-range index resets the same way.
     */
    public int nextSplashIndex(int count) {
        int i = getInt("NextSplashIndex", 0);
        if (i > count - 1) i = 0;
        putInt("NextSplashIndex", i + 1);
        return i;
    }

    public boolean isVirgin() {
        return getBoolean("virgin", true);
    }

    public void setVirgin(boolean value){
        putBoolean("virgin", value);
    }

	public int getVersionCode() {
		return getInt("version_code", -1);
	}

	public void setVersionCode(int versionCode) {
		putInt("version_code", versionCode);
	}
    
    public long getLastUpdateTime() {
    	return getLong("lastUpdateTime", 0L);
    }

    public void setLastUpdateTime(long time) {
        putLong("lastUpdateTime", time);
    }
    
     public long getLastUpdateTimeRegions() {
    	return getLong("lastUpdateTimeRegions", 0L);
    }

    public void setLastUpdateTimeRegions(long time) {
    	putLong("lastUpdateTimeRegions", time);
    }

    public boolean isShowRating() {
        return getBoolean("checkForUpdate", true);
    }

    public void setShowRating(boolean value) {
        putBoolean("checkForUpdate", value);
    }

    /**
     * True once more than one day has passed since setLastUpdateCheck. With no stored time, last
     * is 0 and the result is true.
     */
    public boolean isEnoughLaunches() {
        long last = getLong("lastUpdateCheckTime", 0L);
        long now = System.currentTimeMillis();

        return last + UnitFactory.timeUnits().daysToMillis(1.0) < now;
    }

    public void setLastUpdateCheck(long time) {
        putLong("lastUpdateCheckTime", time);
    }

	/**
	 * The key is prefix, "_" and the enum name. Returns true when more than 12 hours have passed
	 * since setDeletedObjectsChecked for that pair, or when it was never set.
	 */
	public boolean needsDeletedObjectsCheck(String prefix, TreeType treeType) {
		long treeTypeTimestamp = getLong(prefix.concat("_").concat(treeType.name()), 0L);
		return System.currentTimeMillis() - treeTypeTimestamp > UnitFactory.timeUnits().hoursToMillis(12.0);
	}

	public void setDeletedObjectsChecked(String prefix, TreeType treeType) {
		putLong(prefix.concat("_").concat(treeType.name()), System.currentTimeMillis());
	}

	public void setAppUpdated(boolean updated) {
		putBoolean("app_updated", updated);
	}

	public String getUsageTracing() {
		return getString("usage_tracing", "[]");
	}

	public void setUsageTracing(String key) {
		putString("usage_tracing", key);
	}

}
