package de.mirorix.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one fragment full screen. Extras: "fragment_class" (its class name), "actionbar_title",
 * and the fragment's arguments: "fragment_bundle" or else the activity's own extras.
 */
public class FragmentDisplayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("actionbar_title"));

		FrameLayout container = new FrameLayout(this);
		container.setId(View.generateViewId());
		setContentView(container);

		if (savedInstanceState == null) {
			try {
				Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra("fragment_class")).newInstance();
				Bundle arguments = getIntent().getBundleExtra("fragment_bundle");
				fragment.setArguments(arguments != null ? arguments : new Bundle(getIntent().getExtras()));
				getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
