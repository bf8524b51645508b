/*
 * Static helpers that read values from the application's resources, taken from MyApplication, so
 * callers need no context of their own. A missing resource is logged and replaced by false, the
 * given default or null, instead of throwing.
 */
package de.mirorix.application;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

public class BaseResources {

	protected static boolean getBoolean(int resourceId) {
		return readBoolean(getContext(), resourceId);
	}

	protected static boolean readBoolean(Context context, int resourceId) {
		boolean value = false;
		try {
			value = context.getResources().getBoolean(resourceId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * The parameter is overwritten only when the lookup succeeds, so it comes back unchanged on
	 * NotFoundException.
	 */
	protected static int getIntegerOrDefault(int resourceId, int defaultValue) {
		try {
			defaultValue = getResources().getInteger(resourceId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	protected static String getString(int resourceId) {
		String value = null;
		try {
			value = getResources().getString(resourceId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	@NonNull
	protected static Resources getResources() {
		return MyApplication.getAppResources();
	}

	protected static Context getContext() {
		return MyApplication.getAppContext();
	}

}
