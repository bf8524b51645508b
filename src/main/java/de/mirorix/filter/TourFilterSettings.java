package de.mirorix.filter;

import de.mirorix.objects.TourDifficulty;

import java.util.List;

/**
 * Lengths are in kilometres, as TourFilter converts them to metres; every max getter may return
 * Double.MAX_VALUE to mean no upper bound.
 */
public interface TourFilterSettings {
    double getMinLength();

    /**
     * @return Double.MAX_VALUE means no upper bound, allowing everything above the
     * minimum
     */
    double getMaxLength();

    double getMinAscent();

    /**
     * @return Double.MAX_VALUE means no upper bound, allowing everything above the
     * minimum
     */
    double getMaxAscent();

    double getMinDuration();

    /**
     * @return Double.MAX_VALUE means no upper bound, allowing everything above the
     * minimum
     */
    double getMaxDuration();

    /**
     * Tags are matched against feature property tags; "publicTransportFriendly" gets special
     * handling in TourFilter.
     */
    List<String> getTags();

    List<TourDifficulty> getDifficulties();
}
