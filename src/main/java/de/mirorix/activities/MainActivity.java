package de.mirorix.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zendelix.facebook.FacebookManager;
import com.zendelix.framework.dialog.DialogResults;

import de.mirorix.api.ApiClient;
import de.mirorix.api.CompatibilityService;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.community.CommunityActions;
import de.mirorix.helpers.AdsFullscreenManager;
import de.mirorix.helpers.UpdateChecker;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.links.NavMenuItem;
import de.mirorix.links.NavigationIntentTask;
import de.mirorix.links.UriNavigator;
import de.mirorix.navigation.NavigationGridFragment;
import de.mirorix.navigation.NavigationProperties;
import de.mirorix.navigation2.FragmentContainerActivity;

/**
 * The launcher: the home grid of the main menu (R.array.navigationItems). A tap routes the item's
 * URI to its screen; a notification of a paused media download comes back here to resume it.
 */
public class MainActivity extends FragmentContainerActivity implements UriNavigator.MenuVisitor {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The home screen has nothing to go up to.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

		if (savedInstanceState == null) {
			NavigationProperties properties = new NavigationProperties(AppSettings.getNavigationItems(), null, false, false);
			Bundle arguments = new Bundle();
			arguments.putParcelable("navigation_properties", properties);
			NavigationGridFragment fragment = new NavigationGridFragment();
			fragment.setArguments(arguments);
			showFragment(fragment);

			resumePausedDownload(getIntent());
			UpdateChecker.checkForUpdate(this);
			// Data of an older version is moved over, except on the very first start.
			CompatibilityService.startConversionIfNeeded(this, Services.getAppPreferences().isVirgin());
			CommunityActions.autoLogin(this);
			// The region tree (RegionTreeLoader) is fetched and stored once, after the start-up
			// cleanup of the update data (one AsyncTask after the other).
			AsyncTask.execute(() -> ApiClient.getInstance(this).getRegionTreeLoader().saveRegionTree());
			// Counts the launches; every tenth shows an interstitial.
			if (AppSettings.isAdmob()) {
				new AdsFullscreenManager(this);
			}
			if (AppSettings.hasFacebookId()) {
				FacebookManager.getInstance().initialize(this);
			}
		}
	}

	@Override
	public boolean onDialogResult(int requestCode, DialogResults.ButtonAction action, Intent data) {
		// The update prompt (UpdateChecker) is shown from here.
		return UpdateChecker.handleRatingResult(this, requestCode, action, data) || super.onDialogResult(requestCode, action, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		resumePausedDownload(intent);
	}

	@Override
	public void visit(NavMenuItem item) {
		// A submenu has no route of its own: its entries open as a grid of their own.
		if (item.isSubmenu()) {
			Intent intent = new Intent(this, SubmenuNavigationActivity.class);
			IntentHeaderHelper.putHeaderText(intent, item.getTitle());
			intent.putExtra("navigationMenu", item);
			startActivity(intent);
		} else {
			new NavigationIntentTask(this).execute(new NavMenuItem[]{item});
		}
	}

	/**
	 * The notification of a paused download carries the index of the interrupted file; the media
	 * download screen then offers to continue from the index the download preferences keep.
	 */
	private void resumePausedDownload(Intent intent) {
		if (intent != null && intent.getIntExtra("DownloadPaused", -1) >= 0) {
			Intent download = UriNavigator.buildIntent(this, "menu://downloadAdditionalMedia", null);
			if (download != null) {
				startActivity(download);
			}
		}
	}
}
