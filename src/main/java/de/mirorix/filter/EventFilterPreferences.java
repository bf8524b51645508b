/*
 * Stores event filter settings (a date range and the selected property tags) in a named preference
 * store and reads them back. Each getter falls back to an open default filter when its key has
 * never been written. All writes go through saveSettings, which resetToDefaults also uses with
 * those defaults.
 */
package de.mirorix.filter;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventFilterPreferences extends BasePreferences implements EventFilterSettings {

    /**
     * Built once from OpenEventFilter.create(); each getter returns its value when the matching
     * key is absent.
     */
    private EventFilterSettings defaults = OpenEventFilter.create();

    public EventFilterPreferences(Context context) {
        super(context, "EVENT_FILTER_PREFERENCES");
    }

    /**
     * Stores default values for events
     */
    public void resetToDefaults() {
        saveSettings(defaults);
    }

    @Override
    public long getDateFrom() {
        return getLong("date_from", defaults.getDateFrom());
    }

    @Override
    public long getDateTo() {
        return getLong("date_to", defaults.getDateTo());
    }

    @Override
    public List<String> getSelectedPropertyTags() {
        // The null default tells "never stored" apart from a stored empty set. Saving a null tag
        // list writes an empty set, so after that an empty list is returned, not the defaults. The
        // list is rebuilt from a HashSet, so tag order is not preserved.
        Set<String> tags = getStringSet("selected_property_tags", (Set<String>)null);
        if (tags != null) {
            return new ArrayList<>(tags);
        } else {
            return defaults.getSelectedPropertyTags();
        }
    }

    public void saveSettings(EventFilterSettings settings) {
        // A null settings object is ignored and leaves every stored value unchanged.
        if (settings != null) {
            saveDates(settings.getDateFrom(), settings.getDateTo());
            saveTags(settings.getSelectedPropertyTags());
        }
    }

    private void saveDates(long dateFrom, long dateTo) {
        putLong("date_from", dateFrom);
        putLong("date_to", dateTo);
    }

    private void saveTags(List<String> tags) {
        if (tags != null) {
            putStringSet("selected_property_tags", new HashSet<String>(tags));
        } else {
            putStringSet("selected_property_tags", new HashSet<String>());
        }
    }
}
