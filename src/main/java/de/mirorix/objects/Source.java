/*
 * Source model in which only name can be changed, through setName. The id, url, favicon and logo
 * have no setter in this class and are only read through their getters.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * The source (organisation) of a content object, as read from its meta data or as its organizer.
 */
@OAModel
public class Source {

	private String id;

	private String name;

	private String url;

	private Favicon favicon;

	private Logo logo;

	public Source() {
		super();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public Favicon getFavicon() {
		return favicon;
	}

	public Logo getLogo() {
		return logo;
	}
}
