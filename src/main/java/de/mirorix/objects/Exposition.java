/*
 * Holds one flag per compass direction and renders the set flags as HTML image tags that point to
 * star images in the Android asset folder. Every image uses the same absolute position, so the
 * images are drawn on top of each other.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Exposition {

	boolean NW;
	boolean NE;
	boolean NO;
	boolean NN;
	boolean SS;
	boolean SE;
	boolean SW;
	boolean SO;
	boolean OO;
	boolean EE;
	boolean WW;
	
	public boolean isSS() {
		return SS;
	}
	public boolean isSE() {
		return SE;
	}
	public boolean isSO() {
		return SO;
	}
	public boolean isSW() {
		return SW;
	}
	public boolean isNW() {
		return NW;
	}
	public boolean isEE() {
		return EE;
	}
	public boolean isOO() {
		return OO;
	}
	public boolean isWW() {
		return WW;
	}
	public boolean isNN() {
		return NN;
	}
	public boolean isNE() {
		return NE;
	}
	public boolean isNO() {
		return NO;
	}
	
	/**
	 * The images are added in a fixed order: NN, NO, NW, OO, SO, SS, SW, WW. Two flags share one
	 * image in three cases, NE with NO, EE with OO, and SE with SO; for example, NE and NO both
	 * true add a single "NO" image. With no flag set, the result is an empty string.
	 */
	public String getImageDescription() {		
		String exposition = "";
		
		if (isNN()) {
			exposition = exposition.concat(createDescription(("NN")));
		}
		if (isNE() || isNO()) {
			exposition = exposition.concat(createDescription(("NO")));
		} 
		if (isNW()) {
			exposition = exposition.concat(createDescription(("NW")));
		}
		if (isEE() || isOO()) {
			exposition = exposition.concat(createDescription(("OO")));
		}
		if (isSE() || isSO()) {
			exposition = exposition.concat(createDescription(("SO")));		
		}
		if (isSS()) {
			exposition = exposition.concat(createDescription(("SS")));		
		}
		if (isSW()) {
			exposition = exposition.concat(createDescription(("SW")));
		}
		if (isWW()) {
			exposition = exposition.concat(createDescription(("WW")));
		}
		
		return exposition;
	}

	private String createDescription(String direction) {
		return "<img src=\"file:///android_asset/exposition_star_"+direction+".gif\" style=\"margin-top:5px;position:absolute;left:50;\" alt=\"\" />";
	}
}
