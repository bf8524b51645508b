/*
 * Wraps the list of Difficulty entries of a tour, stored and returned as given, null included.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Difficulties {
	
	private ArrayList<Difficulty> difficulty;
	
	public Difficulties (ArrayList<Difficulty> difficulty) {
		super();
		this.difficulty = difficulty;
	}

	public ArrayList<Difficulty> getDifficulties() {
		return difficulty;
	}	
}
