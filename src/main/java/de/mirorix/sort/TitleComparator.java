/*
 * Orders tours or points of interest by title, using the same trimmed German SECONDARY collation
 * as StringComparator and accepting items that have no title.
 */
package de.mirorix.sort;

import de.mirorix.objects.TourOrPoi;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class TitleComparator implements Comparator {
    private Collator collator;

	@Override
	public int compare(Object lhs, Object rhs) {
		return this.compareTitles((TourOrPoi) lhs, (TourOrPoi) rhs);
	}
	
	public int compareTitles(TourOrPoi po1, TourOrPoi po2) {
        String pot1 = po1.getTitle();
        String pot2 = po2.getTitle();

        // The initial 1 stands when only lhs has no title, so untitled items sort after titled
        // ones, and two untitled items compare equal.
        int result = 1;

        if (pot1 == null && pot2 == null) {
            result = 0;
        } else if (pot1 != null && pot2 == null) {
            result = -1;
        } else if (pot1 != null) {
            pot1 = pot1.trim();
            pot2 = pot2.trim();
            if (collator == null) {
                collator = Collator.getInstance(Locale.GERMAN);
                collator.setStrength(Collator.SECONDARY);
            }
            result = collator.compare(pot1, pot2);
        }

        return result;
	}
}
