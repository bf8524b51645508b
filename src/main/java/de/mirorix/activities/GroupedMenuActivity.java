package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendelix.framework.menutree.MenuTree;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user check entries of a menu tree, grouped under their parent entries. Extras:
 * "menu_tree", "single_selection", "auto_finish_selection" (single selection ends the screen on
 * the first choice), "actionbar_subtitle"; "ooi" is handed back. The result carries the tree with
 * its checked states under "menu_tree".
 */
public class GroupedMenuActivity extends BaseActivity {

	private MenuTree menuTree;
	private final List<CheckedTextView> leafViews = new ArrayList<>();
	private final List<MenuTree> leaves = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuTree = getIntent().getParcelableExtra("menu_tree");
		if (getSupportActionBar() != null && getIntent().hasExtra("actionbar_subtitle")) {
			getSupportActionBar().setSubtitle(getIntent().getStringExtra("actionbar_subtitle"));
		}
		if (menuTree != null) {
			setTitle(menuTree.getTitle());
		}

		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		if (menuTree != null) {
			addEntries(list, menuTree);
		}
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(list);
		setContentView(scrollView);
	}

	private void addEntries(LinearLayout list, MenuTree parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			final MenuTree item = parent.getChild(i);
			if (!item.isVisible()) {
				continue;
			}
			if (item.hasChildren()) {
				TextView header = new TextView(this);
				header.setText(item.getTitle());
				list.addView(header);
				addEntries(list, item);
			} else {
				final CheckedTextView view = new CheckedTextView(this);
				view.setText(item.getTitle());
				view.setChecked(item.isChecked());
				view.setCheckMarkDrawable(item.isChecked() ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
				view.setEnabled(item.isEnabled());
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClicked(item);
					}
				});
				leaves.add(item);
				leafViews.add(view);
				list.addView(view);
			}
		}
	}

	private void onItemClicked(MenuTree item) {
		boolean single = getIntent().getBooleanExtra("single_selection", false);
		if (single) {
			for (MenuTree leaf : leaves) {
				leaf.setChecked(leaf == item);
			}
		} else {
			item.setChecked(!item.isChecked());
		}
		for (int i = 0; i < leaves.size(); i++) {
			boolean checked = leaves.get(i).isChecked();
			leafViews.get(i).setChecked(checked);
			leafViews.get(i).setCheckMarkDrawable(checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
		}
		if (single && getIntent().getBooleanExtra("auto_finish_selection", true)) {
			finishWithResult();
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	private void finishWithResult() {
		Intent result = new Intent();
		result.putExtra("menu_tree", menuTree);
		if (getIntent().hasExtra("ooi")) {
			result.putExtra("ooi", (Parcelable) getIntent().getParcelableExtra("ooi"));
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
