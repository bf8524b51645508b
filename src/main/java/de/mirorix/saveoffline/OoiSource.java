/*
 * Supplies an array of Ooi objects and tells whether that set is complete.
 */
package de.mirorix.saveoffline;

import de.mirorix.objects.Ooi;

public interface OoiSource {
	
	Ooi[] getOois();
	
	boolean isComplete();
	
}
