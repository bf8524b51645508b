/*
 * Orders tours or points of interest by a date string that each factory method picks out of them,
 * parsed with a fixed pattern down to the second. compareDateValues puts later dates first and
 * entries without a date last. byNextDateFrom sets descending, which swaps only pairs where both
 * have a date, so earlier dates come first there. Text that fails to parse is printed and then
 * treated like a missing date.
 */
package de.mirorix.sort;

import de.mirorix.objects.NextDate;
import de.mirorix.objects.TourOrPoi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class DateComparator implements Comparator {

    /**
     * Each factory sets one of these to choose which string is read from an item.
     */
    private interface DateField {
        String extract(TourOrPoi tourOrPoi);
    }
    private DateField extractor;
    private boolean descending;
    /**
     * One format instance is reused by every comparison this comparator makes.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN);

	@Override
	public int compare(Object lhs, Object rhs) {
		return this.compareDates((TourOrPoi) lhs, (TourOrPoi) rhs);
	}

    private DateComparator() {
    }

    public static DateComparator byDayOfInspection() {
        DateComparator comparator = new DateComparator();

        comparator.extractor = new DateField() {
            public String extract(TourOrPoi tourOrPoi) {
                return tourOrPoi.getDayOfInspection();
            }
        };

        return comparator;
    }

    public static DateComparator byNextDateFrom() {
        DateComparator comparator = new DateComparator();
        comparator.descending = true;

        comparator.extractor = new DateField() {
            public String extract(TourOrPoi tourOrPoi) {
                // Only the first entry of the next-dates list counts; an item without next dates
                // gives null and sorts last.
                return (tourOrPoi.hasNextDates() ? ((NextDate) tourOrPoi.getNextDates().get(0)).getTimeFrom() : null);
            }
        };

        return comparator;
    }

    public static DateComparator bySnowLastFall() {
        DateComparator comparator = new DateComparator();

        comparator.extractor = new DateField() {
            public String extract(TourOrPoi tourOrPoi) {
                // Each step of the chain is checked, so missing resort or snow data counts as no
                // date.
                return (tourOrPoi.getSkiresort() != null && tourOrPoi.getSkiresort().getSnow() != null ?
                        tourOrPoi.getSkiresort().getSnow().getLastSnowfall() : null);
            }
        };

        return comparator;
    }

	public int compareDates(TourOrPoi lhs, TourOrPoi rhs) {
		String lhsVal = this.extractor.extract(lhs);
        Date lhsDate = null;

        if (lhsVal != null) {
            try {
                lhsDate = this.dateFormat.parse(lhsVal);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String rhsVal = this.extractor.extract(rhs);
        Date rhsDate = null;

        if (rhsVal != null) {
            try {
                rhsDate = this.dateFormat.parse(rhsVal);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Descending swaps the arguments only when both dates exist, so missing dates still sort last.
        return (descending && lhsDate != null && rhsDate != null ? compareDateValues(rhsDate, lhsDate) : compareDateValues(lhsDate, rhsDate));
	}

    private int compareDateValues(Date lhsVal, Date rhsVal) {
        if (rhsVal != null && lhsVal != null) {
            // Calling rhs.compareTo(lhs) reverses the natural order: if lhs is one day later, the
            // result is negative and lhs sorts first.
            return rhsVal.compareTo(lhsVal);
        } else if (lhsVal != null) {
            // Only lhs has a date, so it goes before the undated rhs.
            return - 1;
        } else if (rhsVal != null) {
            return 1;
        } else {
            return 0;
        }
    }
}
