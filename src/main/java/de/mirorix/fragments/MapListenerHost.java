/*
 * Declares the callbacks through which a map fragment tells its host activity about loading,
 * searching and the closing of a marker's details panel.
 */
package de.mirorix.fragments;

/**
 * The map fragments report to the activity hosting them through its MapListener.
 */
public interface MapListenerHost {

	interface MapListener {

		/** A load for the map started (true) or ended (false). */
		void setLoading(boolean isLoading);

		/** A search on the map started (true) or ended (false). */
		void setSearching(boolean isSearching);

		/** The details panel of a chosen marker was closed. */
		void onDetailsClosed();
	}
}
