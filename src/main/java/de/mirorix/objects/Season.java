/*
 * Records which of the twelve months a season covers, with one boolean per month. The constructor
 * takes a zero-based array, hasSeason takes a month number from 1 to 12 and answers false outside
 * that range, and getValues turns the flags back into a zero-based array.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Season {

	private boolean jan, feb, mar, apr, may, jun, jul, aug, sep, oct, nov, dec;

	/**
	 * months needs at least twelve entries, and index 0 is January.
	 */
	public Season(final boolean[] months) {
		jan = months[0];
		feb = months[1];
		mar = months[2];
		apr = months[3];
		may = months[4];
		jun = months[5];
		jul = months[6];
		aug = months[7];
		sep = months[8];
		oct = months[9];
		nov = months[10];
		dec = months[11];
	}

	public boolean hasValue() {
		return jan || feb || mar || apr || may || jun || jul || aug || sep || oct || nov || dec;
	}

	public boolean[]    getValues() {
		final boolean[]     values = new boolean[12];
		for (int i = 1; i <= 12; i++) {
			values[i-1] = hasSeason(i);
		}
		return values;
	}
	public boolean hasSeason(final int season) {
		boolean result;
		switch (season) {
		case 1:     result = jan; break;
		case 2:     result = feb; break;
		case 3:     result = mar; break;
		case 4:     result = apr; break;
		case 5:     result = may; break;
		case 6:     result = jun; break;
		case 7:     result = jul; break;
		case 8:     result = aug; break;
		case 9:     result = sep; break;
		case 10:    result = oct; break;
		case 11:    result = nov; break;
		case 12:    result = dec; break;
		default:    result = false; break;
		}
		return result;
	}
	public boolean hasChanges(final Season compare) {
		// Hier gehts nicht um die Monate,
		// sondern um eine andere Auswahl der Monate (boolean[])
		boolean result = true;
		// Setting i to 13 ends the loop at the first mismatch with result true; if all twelve
		// months match, the last step leaves false. Example: with a difference only in March,
		// months 1 and 2 set false, then month 3 sets true and exits.
		int i = 1;
		while (i <= 12) {
			// Sobald eine Abweichung gefunden wird, bricht die Schleife ab.
			if (hasSeason(i) != compare.hasSeason(i)) {
				i = 13;
				result = true;
			} else {
				i++;
				result = false;
			}
		}
		return result;
	}
}
