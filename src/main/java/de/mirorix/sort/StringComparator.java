/*
 * Compares strings after trimming them, using a German Collator at SECONDARY strength that is
 * created on first use. Case is ignored but accents count: "abc" equals " ABC", while "a" differs
 * from "ä".
 */
package de.mirorix.sort;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class StringComparator implements Comparator {

    private Collator collator;

    @Override
    public int compare(Object po1, Object po2) {
        return this.compareStrings((String) po1, (String) po2);
    }

	public int compareStrings(String po1, String po2) {
        po1 = po1.trim();
        po2 = po2.trim();
        if (collator == null) {
            collator = Collator.getInstance(Locale.GERMAN);
            collator.setStrength(Collator.SECONDARY);
        }
        return collator.compare(po1, po2);
	}

}
