/*
 * Persists a tour filter in a preference file and reads it back through the TourFilterSettings
 * getters: the selected difficulties, minimum and maximum values for length, ascent and duration,
 * and the property tags. applyFilter copies every value of another settings object into storage,
 * and applyDefaults does the same with defaultFilter. Each getter falls back to defaultFilter only
 * while its key has never been written. Once applyFilter has run, a null list has been stored as
 * an empty set and reads back as an empty list, not as the default.
 */
package de.mirorix.filter;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

import de.mirorix.objects.TourDifficulty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TourFilterPreferences extends BasePreferences implements TourFilterSettings {
    /**
     * Supplies the value for every key that has not been stored yet, and every value written by
     * applyDefaults.
     */
    private TourFilterSettings defaultFilter = OpenTourFilter.create();

    public TourFilterPreferences(Context context) {
        super(context, "TOUR_FILTER_PREFERENCES");
    }

    public void applyDefaults() {
        applyFilter(defaultFilter);
    }

    @Override
    public List<TourDifficulty> getDifficulties() {
        List<TourDifficulty> list;
        // Null means the key was never written; an empty stored set is not null and yields an
        // empty list.
        Set<String> stringSet = getStringSet("selected_difficulties", null);
        if (stringSet != null) {
            list = new ArrayList<>();
            // The result always follows the order SIMPLE, MEDIUM, HARD, whatever order was saved,
            // and stored names that match none of the three are ignored. Example: a stored set
            // {"HARD", "SIMPLE"} gives [SIMPLE, HARD].
            for (TourDifficulty tourDifficulty : Arrays.asList(TourDifficulty.SIMPLE, TourDifficulty.MEDIUM, TourDifficulty.HARD)) {
                if (stringSet.contains(tourDifficulty.name())) {
                    list.add(tourDifficulty);
                }
            }
        } else {
            list = defaultFilter.getDifficulties();
        }
        return list;
    }

    @Override
    public double getMinLength() {
        return getDouble("min_length", defaultFilter.getMinLength());
    }

    @Override
    public double getMaxLength() {
        return getDouble("max_length", defaultFilter.getMaxLength());
    }

    @Override
    public double getMinAscent() {
        return getDouble("min_ascent", defaultFilter.getMinAscent());
    }

    @Override
    public double getMaxAscent() {
        return getDouble("max_ascent", defaultFilter.getMaxAscent());
    }

    @Override
    public double getMinDuration() {
        return getDouble("min_duration", defaultFilter.getMinDuration());
    }

    @Override
    public double getMaxDuration() {
        return getDouble("max_duration", defaultFilter.getMaxDuration());
    }

    @Override
    public List<String> getTags() {
        Set<String> stringSet = getStringSet("selected_property_tags", null);
        // Tags come back in the set's iteration order, because they were saved as a HashSet and
        // their list order was not kept.
        return stringSet != null ? new ArrayList(stringSet) : defaultFilter.getTags();
    }

    /**
     * A null argument writes nothing and leaves all stored values as they were.
     */
    public void applyFilter(TourFilterSettings tourFilterSettings) {
        if (tourFilterSettings != null) {
            saveDifficulties(tourFilterSettings.getDifficulties());
            saveLength(tourFilterSettings.getMinLength(), tourFilterSettings.getMaxLength());
            saveAscent(tourFilterSettings.getMinAscent(), tourFilterSettings.getMaxAscent());
            saveDuration(tourFilterSettings.getMinDuration(), tourFilterSettings.getMaxDuration());
            savePropertyTags(tourFilterSettings.getTags());
        }
    }

    /**
     * Difficulties are stored by their enum name(), which getDifficulties matches against. A null
     * list is saved as an empty set, so the key exists afterwards.
     */
    private void saveDifficulties(List<TourDifficulty> list) {
        if (list != null) {
            HashSet hashSet = new HashSet();
            for (TourDifficulty name : list) {
                hashSet.add(name.name());
            }
            putStringSet("selected_difficulties", hashSet);
            return;
        }
        putStringSet("selected_difficulties", new HashSet());
    }

    private void saveLength(double d, double d2) {
        putDouble("min_length", d);
        putDouble("max_length", d2);
    }

    private void saveAscent(double d, double d2) {
        putDouble("min_ascent", d);
        putDouble("max_ascent", d2);
    }

    private void saveDuration(double d, double d2) {
        putDouble("min_duration", d);
        putDouble("max_duration", d2);
    }

    private void savePropertyTags(List<String> list) {
        if (list != null) {
            putStringSet("selected_property_tags", new HashSet(list));
        } else {
            putStringSet("selected_property_tags", new HashSet());
        }
    }
}
