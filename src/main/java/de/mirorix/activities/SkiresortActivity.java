package de.mirorix.activities;

import android.os.Bundle;

import de.mirorix.objects.TreeType;

/**
 * The ski resorts ("menu://skiresorts"): the tabbed list of the whole ski resort tree, its header
 * and ACTIVITY_MODE as the route passes them.
 */
public class SkiresortActivity extends DetailListTabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// "0" stands for the whole tree, as the "all" links of the other trees give it.
		getIntent().putExtra("categoryIds", "0");
		getIntent().putExtra("treeType", TreeType.SKIRESORT.name());
		super.onCreate(savedInstanceState);
	}
}
