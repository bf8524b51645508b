/*
 * Immutable pair of a language code and the text in that language. Both are set once in the
 * constructor, and neither is checked for null.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * A value in one language, e.g. a title: {"lang": "en", "value": "..."}.
 */
@OAModel
public class LocalizedValue {

	private String lang;

	private String value;

	public LocalizedValue(String lang, String value) {
		this.lang = lang;
		this.value = value;
	}

	public String getLang() {
		return lang;
	}

	public String getValue() {
		return value;
	}
}
