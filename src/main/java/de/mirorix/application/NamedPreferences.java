/*
 * Passes a context and a name straight to BasePreferences and adds no behaviour, so every read and
 * write goes through the base class.
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

/**
 * Preferences stored in a file of the given name (Services.getNamedPreferences).
 */
public class NamedPreferences extends BasePreferences {

	public NamedPreferences(Context context, String name) {
		super(context, name);
	}
}
