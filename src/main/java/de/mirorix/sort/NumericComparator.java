/*
 * Orders tours or points of interest by one number that each factory picks out, smallest first
 * unless the factory sets descending. compareValues uses Double.compare, so NaN counts as larger
 * than every number and goes last in ascending order. Each factory builds a new comparator with
 * its own extractor; byRanking and bySnowfallTop are the only ones that sort in descending order.
 */
package de.mirorix.sort;

import de.mirorix.application.Services;
import de.mirorix.objects.TourOrPoi;

import java.util.Comparator;
import java.util.List;

public class NumericComparator implements Comparator {

    private interface NumericField {
        double extractValue(TourOrPoi tourOrPoi);
    }

    private NumericField extractor;
    /**
     * Ascending unless a factory sets this.
     */
    private boolean descending = false;

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareValues((TourOrPoi) lhs, (TourOrPoi) rhs);
    }

    private NumericComparator() {
    }

    public static NumericComparator byPrice() {
        NumericComparator comparator = new NumericComparator();

        comparator.extractor = new NumericField() {
            public double extractValue(TourOrPoi tourOrPoi) {
                return tourOrPoi.getPrice();
            }
        };

        return comparator;
    }

    public static NumericComparator byTime() {
        NumericComparator comparator = new NumericComparator();

        comparator.extractor = new NumericField() {
            public double extractValue(TourOrPoi tourOrPoi) {
                // A time of zero or less becomes NaN, which puts entries without a time after all
                // timed ones.
                return (tourOrPoi.getTime() > 0 ? tourOrPoi.getTime() : Double.NaN);
            }
        };

        return comparator;
    }

    public static NumericComparator bySearchRelevance() {
        NumericComparator comparator = new NumericComparator();

        comparator.extractor = new NumericField() {
            public double extractValue(TourOrPoi tourOrPoi) {
                return tourOrPoi.getSearchRelevance();
            }
        };

        return comparator;
    }

    public static NumericComparator byRanking() {
        NumericComparator comparator = new NumericComparator();
        comparator.descending = true;

        comparator.extractor = new NumericField() {
            public double extractValue(TourOrPoi tourOrPoi) {
                return tourOrPoi.getRanking();
            }
        };

        return comparator;
    }

    public static NumericComparator byLength() {
        NumericComparator comparator = new NumericComparator();

        comparator.extractor = new NumericField() {
            public double extractValue(TourOrPoi tourOrPoi) {
                return tourOrPoi.getLength();
            }
        };

        return comparator;
    }

    public static NumericComparator byDifficulty() {
        NumericComparator comparator = new NumericComparator();

        comparator.extractor = new NumericField() {
            public double extractValue(TourOrPoi tourOrPoi) {
                return tourOrPoi.getTourDifficulty().getValue();
            }
        };

        return comparator;
    }

    public static NumericComparator bySnowfallTop() {
        NumericComparator comparator = new NumericComparator();
        // Highest snowfall comes first.
        comparator.descending = true;

        comparator.extractor = new NumericField() {
            public double extractValue(TourOrPoi tourOrPoi) {
                // Missing resort or snow data counts as 0, which places those items behind any
                // with positive snowfall.
                return (tourOrPoi.getSkiresort() != null && tourOrPoi.getSkiresort().getSnow() != null ?
                        tourOrPoi.getSkiresort().getSnow().getSnowfallTotalTop() : 0);
            }
        };

        return comparator;
    }

    public static NumericComparator byFavoriteOrder() {
        NumericComparator comparator = new NumericComparator();

        // The list of ids is fetched once, when the comparator is built, not on each comparison.
        final List<String> favorites = Services.getFavoritesPreferences().getRecentIds();
        comparator.extractor = new NumericField() {
            @Override
            public double extractValue(TourOrPoi tourOrPoi) {
                // For ids [A, B, C] the values are 0, -1 and -2, and an unlisted id gives -(-1) =
                // 1. Ascending order therefore gives C, B, A, then the unlisted items.
                return -favorites.indexOf(tourOrPoi.getId());
            }
        };

        return comparator;
    }

    public int compareValues(TourOrPoi lhs, TourOrPoi rhs) {
        double lhsVal = this.extractor.extractValue(lhs);
        double rhsVal = this.extractor.extractValue(rhs);

        // Descending swaps the arguments, so NaN values would sort first in that mode.
        return (descending ?
                Double.compare(rhsVal, lhsVal)
                : Double.compare(lhsVal, rhsVal));
    }

}
