/*
 * Persists collected values, an altitude and per-filter sets of collected object ids in the shared
 * "ApplicationPreferences" store. Each id set is one comma-joined string keyed by the filter's
 * tree type and first include. The contest count is a saved snapshot of that set's size.
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

import de.mirorix.model.TreeFilter;
import de.mirorix.model.TypedValue2;

import java.util.HashSet;
import java.util.Set;

public class CollectionPreferences extends BasePreferences {

    public CollectionPreferences(Context _context) {
        super(_context, "ApplicationPreferences");
    }

    /**
     * STRING values are wrapped in single quotes, so a stored abc yields 'abc' and a missing one
     * yields ''. BOOL defaults to "false" and other types to an empty string.
     */
    public String valueFor(TypedValue2 value) {
        String val = null;

        switch (value.getType()) {
            case BOOL:
                val = getString(value.getName(), "false");
                break;
            case STRING:
                val = "'" + getString(value.getName(), "") + "'";
                break;
            default:
        		val = getString(value.getName(), "");
        }

        return val;
    }

    public void setCollectedValue(String key, String value) {
        putString(key, value);
    }

	public int getCollectedAltitude() {
		return getInt("collectedAltitude", 0);
	}

	public void setCollectedAltitude(int value) {
		putInt("collectedAltitude", value);
	}

	public void saveContestCount(TreeFilter filter) {
		putInt (contestCountKey(filter), countCollectedObjects(filter));
    }

	/**
	 * Returns -1 when saveContestCount was never called for this filter.
	 */
	public int getContestCount(TreeFilter filter) {
		return getInt(contestCountKey(filter), -1);
	}

	public Set<String> getCollectedObjectIds(TreeFilter filter) {
		// Splitting "a,b," yields a and b, because trailing empty pieces are dropped and blank
		// pieces are skipped below. The HashSet collapses duplicates and does not keep order.
		String[] values = getString(collectedObjectsIdKey(filter), "").split(",");

		Set<String> list = new HashSet<>();

		for (String value : values) {
			if(value != null && !value.trim().equals("")) {
				list.add(value);
			}
		}

		return list;
	}

	/**
	 * Each id gets a trailing comma, so {a, b} is stored as "a,b,". Ids must not contain commas,
	 * or they come back split.
	 */
	public void setCollectedObjectIds(TreeFilter filter, Set<String> values) {
		String list = "";

		for (String value : values) {
			list = list.concat(value).concat(",");
		}

		putString(collectedObjectsIdKey(filter), list);
	}

    // Internal
    private int countCollectedObjects(TreeFilter filter) {
        return getCollectedObjectIds(filter).size();
    }

    /**
     * Requires a non-empty includes list whose first element is a String; otherwise get(0) or the
     * cast throws.
     */
    private String collectedObjectsIdKey(TreeFilter filter) {
        return "collectedObjectsIdList".concat("_").concat(filter.getTreeType().name()).concat("_").concat((String) filter.getIncludes().get(0));
    }

    private String contestCountKey(TreeFilter filter) {
        return "collectedObjectsContestCount".concat("_").concat(filter.getTreeType().name()).concat("_").concat((String) filter.getIncludes().get(0));
    }
}
