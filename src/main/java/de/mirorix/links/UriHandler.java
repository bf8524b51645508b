package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

/**
 * Base for uri handlers: a subclass builds an Intent for each uri it matches, by default any
 * starting with prefix.
 */
public abstract class UriHandler {
	protected String prefix;

	protected UriHandler(String prefix) {
		this.prefix = prefix;
	}

	public boolean matches(String url) {
		return url != null && url.startsWith(prefix);
	}

	public abstract Intent createIntent(Context context, String headerText, String url);
}
