/*
 * Tour filter settings whose ranges span every possible value, made only through create. Each
 * getter returns either a constant or a new empty list.
 */
package de.mirorix.filter;

import de.mirorix.objects.TourDifficulty;

import java.util.ArrayList;
import java.util.List;

/**
 * The tour filter that lets every tour through: no minimums, no upper bounds, no difficulties and
 * no tags. Its lists are new on every call, as the dialog state edits the lists it is given.
 */
public class OpenTourFilter implements TourFilterSettings {

    private OpenTourFilter() {
    }

    public static TourFilterSettings create() {
        return new OpenTourFilter();
    }

    @Override
    public double getMinLength() {
        return 0;
    }

    @Override
    public double getMaxLength() {
        // Double.MAX_VALUE as the upper bound means no finite length, ascent or duration lies
        // above it.
        return Double.MAX_VALUE;
    }

    @Override
    public double getMinAscent() {
        return 0;
    }

    @Override
    public double getMaxAscent() {
        return Double.MAX_VALUE;
    }

    @Override
    public double getMinDuration() {
        return 0;
    }

    @Override
    public double getMaxDuration() {
        return Double.MAX_VALUE;
    }

    @Override
    public List<String> getTags() {
        // The list is a plain ArrayList, so a caller can add to it.
        return new ArrayList<>();
    }

    @Override
    public List<TourDifficulty> getDifficulties() {
        return new ArrayList<>();
    }
}
