package de.mirorix.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zendelix.eggental.R;

import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.links.NavMenuItem;
import de.mirorix.links.NavigationIntentTask;
import de.mirorix.links.UriNavigator;
import de.mirorix.navigation.NavigationGridFragment;
import de.mirorix.navigation.NavigationProperties;
import de.mirorix.navigation2.FragmentContainerActivity;

/**
 * Shows a submenu (the extra "navigationMenu") as a navigation grid; with "showVersionInfo" the
 * app's version stands under the title.
 */
public class SubmenuNavigationActivity extends FragmentContainerActivity implements UriNavigator.MenuVisitor {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(IntentHeaderHelper.headerText(this));
		if (getIntent().getBooleanExtra("showVersionInfo", false)) {
			setToolbarSubtitle(getString(R.string.Versionsinformation) + ": " + getVersionName());
		}

		if (savedInstanceState == null) {
			NavMenuItem menu = getIntent().getParcelableExtra("navigationMenu");
			Bundle arguments = new Bundle();
			arguments.putParcelable("navigation_properties", new NavigationProperties(menu, null, false, false));
			NavigationGridFragment fragment = new NavigationGridFragment();
			fragment.setArguments(arguments);
			showFragment(fragment);
		}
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

	private String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
