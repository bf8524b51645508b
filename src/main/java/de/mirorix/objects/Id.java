/*
 * Mutable holder for a single string id, filled through the setter after the no-argument
 * constructor.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * An object id as the API lists it: {"id": "..."}.
 */
@OAModel
public class Id {

	private String id;

	public Id() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
