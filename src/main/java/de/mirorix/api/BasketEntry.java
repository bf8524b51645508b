/*
 * Holds a basket's id and an optional title. Equality and hash code use the id alone, so entries
 * work as set members or map keys. The title can change after construction without affecting
 * either.
 */
package de.mirorix.api;

import de.mirorix.objects.BasketType;

/**
 * A basket (list of favourites) as the basket provider lists it: its local id and title. Entries
 * with the same id are equal.
 */
public class BasketEntry {

	private final String id;

	private String title;

	public BasketEntry(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * A basket is of a type when its id is the type's id.
	 */
	public boolean isOfType(BasketType type) {
		// A null id here gives false, but a type whose getId() returns null throws
		// NullPointerException.
		return type.getId().equals(id);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BasketEntry && (id == null ? ((BasketEntry) o).id == null : id.equals(((BasketEntry) o).id));
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
}
