package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * Holds only the id of an elevation profile.
 */
@OAModel
public class ElevationProfile {
	
	String id;

	public ElevationProfile(String id) {
		super();
		this.id = id;
	}

	public String getId() {
		return id;
	}
	
}
