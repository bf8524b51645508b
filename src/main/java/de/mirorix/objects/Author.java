/*
 * Holds an author's id, name and profile image id, plus counts of their user comments, published
 * tours and published conditions, each exposed through a getter with no setters.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Author {
	
	private String id;
	private String name;
	private int userCommentsCount;
	private int publishedToursCount;
	private int publishedConditionsCount;
	private String profileImageId;
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getProfileImageId() {
		return profileImageId;
	}
	
	public int getUserCommentsCount() {
		return userCommentsCount;
	}
	
	public int getPublishedToursCount() {
		return publishedToursCount;
	}
	
	public int getPublishedConditionsCount() {
		return publishedConditionsCount;
	}
}
