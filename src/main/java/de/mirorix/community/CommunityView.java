/*
 * View contract the community screen implements so it can be told to switch between map, list and
 * tracks, and to select, show or hide waypoints. It also opens filters, details, settings and
 * help, shows loading, empty, error and message states, restores saved state and handles incoming
 * intents, besides inherited progress reporting.
 */
package de.mirorix.community;

import android.content.Intent;
import android.os.Bundle;

import de.mirorix.framework.ProgressCallback;
import de.mirorix.model.Waypoint;

public interface CommunityView extends ProgressCallback {
	public void showMap();

	public void showList();

	public void selectItem(Waypoint item);

	public void showItem(Waypoint item);

	public void showFilters(Bundle args);

	public void hideItem(Waypoint item);

	public void showTitle(String subtitle);

	public void showEmpty();

	public void showLoading();

	public void showCommunityError();
	
	public void showTracks();
	
	public void restoreState(Bundle savedState);

	public void refreshView();

	public void handleIntent(Intent action);

	public void onReadTerms();

	public void showSettings();

	public void showDetails(Bundle args);

	public void showHelp();

	public void showMessage(int messageResId);
}
