/*
 * Hosts one fragment chosen by class name from the intent, with its arguments also taken from the
 * intent.
 */
package de.mirorix.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.navigation2.FragmentContainerActivity;

/**
 * Shows the fragment whose class name is the extra "fragment_class", under the title
 * "actionbar_title". The fragment's arguments are the extra "fragment_bundle", or else the
 * activity's extras.
 */
public class FragmentDisplayActivity extends FragmentContainerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(getIntent().getStringExtra("actionbar_title"));

		// After recreation the fragment manager restores the fragment itself, so it is only
		// created on the first start.
		if (savedInstanceState == null) {
			Bundle arguments = getIntent().getBundleExtra("fragment_bundle");
			if (arguments == null) {
				// A copy of the extras, so the fragment's arguments are a bundle of their own;
				// with no extras it gets an empty bundle.
				arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
			}
			Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment_class"), arguments);
			showFragment(fragment);
		}
	}
}
