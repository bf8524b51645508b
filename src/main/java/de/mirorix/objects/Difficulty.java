/*
 * Immutable model that holds only the numeric id of a tour's difficulty property, which is set
 * once in the constructor.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * A difficulty rating of a tour, given by the id of its difficulty property.
 */
@OAModel
public class Difficulty {

	private int id;

	public Difficulty(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
