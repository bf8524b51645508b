/*
 * Replaces ContentResolver's static sync-status listener calls with a plain static list.
 * addStatusChangeListener stores the callback and returns that same object as the handle, so
 * removeStatusChangeListener removes exactly it. changed calls every stored observer with
 * SYNC_OBSERVER_TYPE_ACTIVE.
 */
package de.mirorix.sync;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's content resolver has no content service for the sync status listeners (the
 * screens' SyncIndicator registers one); this one keeps them, and a test tells them of a change
 * as Android's sync manager does. Registered for all tests in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class ShadowSyncStatusObservers extends ShadowContentResolver {

	/**
	 * Static and shared by every resolver; reset empties it between tests.
	 */
	private static final List<SyncStatusObserver> observers = new ArrayList<SyncStatusObserver>();

	@Implementation
	protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
		// The mask is ignored, so every listener hears every change.
		observers.add(callback);
		return callback;
	}

	@Implementation
	protected static void removeStatusChangeListener(Object handle) {
		observers.remove(handle);
	}

	@Resetter
	public static void reset() {
		// The parent's reset runs as well, so its static state is cleared together with the list.
		ShadowContentResolver.reset();
		observers.clear();
	}

	public static void changed() {
		// The loop runs over a copy, so an observer that removes itself or adds another during its
		// callback does not break it.
		for (SyncStatusObserver observer : new ArrayList<SyncStatusObserver>(observers)) {
			observer.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
		}
	}
}
