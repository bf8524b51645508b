/*
 * Holds editable tour filter settings for the dialog. It starts from another settings object and
 * takes range, difficulty and tag changes through package-private setters. differsFrom reports
 * whether it no longer matches a given settings object. Null lists from the source become empty
 * lists, so the setters can always call contains, add and remove.
 */
package de.mirorix.filter;

import de.mirorix.objects.TourDifficulty;

import java.util.ArrayList;
import java.util.List;

public class TourFilterState implements TourFilterSettings {

    private List<TourDifficulty> difficulties;
    private double minLength;
    private double maxLength;
    private double minAscent;
    private double maxAscent;
    private double minDuration;
    private double maxDuration;
    private List<String> tags;

    /**
     * Ranges are copied as plain doubles. The difficulty and tag lists are kept as the same
     * objects the source returned, not copied.
     */
    TourFilterState(TourFilterSettings settings) {
        this.difficulties = settings.getDifficulties();
        if (difficulties == null) {
            difficulties = new ArrayList<>();
        }

        this.minLength = settings.getMinLength();
        this.maxLength = settings.getMaxLength();

        this.minAscent = settings.getMinAscent();
        this.maxAscent = settings.getMaxAscent();

        this.minDuration = settings.getMinDuration();
        this.maxDuration = settings.getMaxDuration();

        this.tags = settings.getTags();
        if (tags == null) {
            tags = new ArrayList<>();
        }
    }

    @Override
    public List<TourDifficulty> getDifficulties() {
        return difficulties;
    }

    @Override
    public double getMinLength() {
        return minLength;
    }

    @Override
    public double getMaxLength() {
        return maxLength;
    }

    @Override
    public double getMinAscent() {
        return minAscent;
    }

    @Override
    public double getMaxAscent() {
        return maxAscent;
    }

    @Override
    public double getMinDuration() {
        return minDuration;
    }

    @Override
    public double getMaxDuration() {
        return maxDuration;
    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    /**
     * Keeps each difficulty at most once: adding a present one or removing an absent one does
     * nothing.
     */
    void setDifficulty(TourDifficulty difficulty, boolean checked) {
        if (checked) {
            if (!difficulties.contains(difficulty)) {
                difficulties.add(difficulty);
            }
        } else {
            if (difficulties.contains(difficulty)) {
                difficulties.remove(difficulty);
            }
        }
    }

    /**
     * The range setters store values as given; nothing here enforces min <= max or checks units.
     */
    void setLengthRange(double min, double max) {
        this.minLength = min;
        this.maxLength = max;
    }

    void setAscentRange(double min, double max) {
        this.minAscent = min;
        this.maxAscent = max;
    }

    void setDurationRange(double min, double max) {
        this.minDuration = min;
        this.maxDuration = max;
    }

    void setTag(String tag, boolean checked) {
        if (checked) {
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
        } else {
            if (tags.contains(tag)) {
                tags.remove(tag);
            }
        }
    }

    /**
     * Returns true at the first group that differs, checked in the order difficulties, length,
     * ascent, duration, tags. The settings passed in must return non-null lists.
     */
    boolean differsFrom(TourFilterSettings settings) {
        return difficultiesDiffer(settings.getDifficulties())
                || lengthDiffers(settings.getMinLength(), settings.getMaxLength())
                || ascentDiffers(settings.getMinAscent(), settings.getMaxAscent())
                || durationDiffers(settings.getMinDuration(), settings.getMaxDuration())
                || tagsDiffer(settings.getTags());
    }

    /**
     * Order does not matter: [SIMPLE, HARD] against [HARD, SIMPLE] counts as equal. Size is
     * compared first so that a subset cannot pass as equal.
     */
    private boolean difficultiesDiffer(List<TourDifficulty> difficulties) {
        List<TourDifficulty> selected = getDifficulties();
        if (selected.size() != difficulties.size()) {
            return true;
        }

        // Same size, now see if elements match
        for (TourDifficulty difficulty : selected) {
            if (!difficulties.contains(difficulty)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact double comparison. A thumb moved away and back to the same tick stores the same scale
     * value, so it counts as unchanged.
     */
    private boolean lengthDiffers(double min, double max) {
        return getMinLength() != min || getMaxLength() != max;
    }

    private boolean ascentDiffers(double min, double max) {
        return getMinAscent() != min || getMaxAscent() != max;
    }

    private boolean durationDiffers(double min, double max) {
        return getMinDuration() != min || getMaxDuration() != max;
    }

    /**
     * Uses the same size-then-membership comparison as difficultiesDiffer, applied to the tag
     * strings.
     */
    private boolean tagsDiffer(List<String> tags) {
        List<String> selected = getTags();
        if (selected.size() != tags.size()) {
            return true;
        }

        // Same size, now see if elements match
        for (String tag : selected) {
            if (!tags.contains(tag)) {
                return true;
            }
        }
        return false;
    }
}
