/*
 * Builds the list once in onCreate from the intent's extras and leaves selection, checking and the
 * result to MenuListBuilder.
 */
package de.mirorix.activities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zendelix.framework.menutree.MenuTree;
import com.zendelix.framework.views.MenuListBuilder;

import de.mirorix.views.DialogListeners;

/**
 * Lets the user check entries of a menu tree, grouped under their parent entries (MenuListBuilder).
 * Extras: "menu_tree", "single_selection", "auto_finish_selection" (single selection ends the
 * screen on the first choice), "actionbar_subtitle"; the extras ("ooi") are handed back. The
 * result carries under "menu_tree" the chosen entry (single selection ending the screen) or the
 * tree with its checked states.
 */
public class GroupedMenuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MenuTree menuTree = getIntent().getParcelableExtra("menu_tree");
		if (getSupportActionBar() != null && getIntent().hasExtra("actionbar_subtitle")) {
			getSupportActionBar().setSubtitle(getIntent().getStringExtra("actionbar_subtitle"));
		}
		if (menuTree != null) {
			// Without a tree the title stays unset.
			setTitle(menuTree.getTitle());
		}

		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		boolean single = getIntent().getBooleanExtra("single_selection", false);
		// Single selection also turns on withButtons, and the screen only closes on a choice when
		// single is set; auto_finish_selection defaults to true.
		MenuListBuilder.of(this, DialogListeners.getImageLoader()).setActivity(this).setMenuTree(menuTree).withButtons(single)
				.setFinishOnSelect(single && getIntent().getBooleanExtra("auto_finish_selection", true)).addTo(list);
		// The list is wrapped in a ScrollView so a long tree can scroll.
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(list);
		setContentView(scrollView);
	}
}
