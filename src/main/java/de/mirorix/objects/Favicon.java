/*
 * Holds only the id of a source's favicon; there is no setter.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Favicon {
	private String id;
    
	public Favicon () {
		super();
	}

	public String getId() {
		return id;
	}
}
