/*
 * Resolves the category tree and the root to offer from the extras, narrows the root by an
 * optional filter, and hands the children's ids and names to a CategoryChooserFragment in a
 * container built in code. The choice comes back through onCategoryChosen, which starts another
 * chooser, the region chooser or the list, always passing on the tree type and the source and
 * region extras.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.zendelix.eggental.R;

import de.mirorix.api.ContentManager;
import de.mirorix.application.AppSettings;
import de.mirorix.fragments.CategoryChooserFragment;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;

/**
 * Lets the user choose a category of a tree and opens its list. Extras: "treeType", "categoryRootId"
 * (the item whose children are offered; the whole tree without it), "addAllOption" (an entry for
 * all children first), "toptip_filter" ("prefix='x'" or "tagPrefix='x'" keeps only the children
 * whose name or tag starts with x), "source_ids" and "regions" (handed on to the list).
 */
public class CategoryChooserActivity extends BaseActivity implements CategoryChooserFragment.CategoryChooserListener {

	private TreeType treeType;
	/**
	 * The item whose children are offered, after filtering; null only when the tree has no
	 * category item.
	 */
	private CategoryItem rootItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// valueOf throws for a name that is no TreeType; without the extra the POI tree is used.
		treeType = getIntent().hasExtra("treeType") ? TreeType.valueOf(getIntent().getStringExtra("treeType")) : TreeType.POI;
		CategoryItem categoryItem = ContentManager.getInstance(this).getCategoryItem(treeType);
		// An unknown categoryRootId finds nothing, and the next step falls back to the whole tree.
		rootItem = categoryItem != null && getIntent().hasExtra("categoryRootId") ? categoryItem.findById(getIntent().getStringExtra("categoryRootId")) : null;
		if (rootItem == null) {
			rootItem = categoryItem;
		}

		String filter = getIntent().getStringExtra("toptip_filter");
		if (rootItem != null && filter != null) {
			// The value comes in quotes like the "name=" filters of the top tips link.
			if (filter.startsWith("prefix=")) {
				// Example: prefix='Ski' becomes 'Ski' after the replace and Ski after unquote.
				rootItem = rootItem.filterByName(unquote(filter.replace("prefix=", "")));
			} else if (filter.startsWith("tagPrefix=")) {
				rootItem = rootItem.filterByTag(unquote(filter.replace("tagPrefix=", "")));
			}
		}

		String header = IntentHeaderHelper.headerTextOrResource(this, R.string.Kategorie_waehlen);
		setTitle(header);

		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.fragment_container);
		setContentView(container);

		// After recreation the fragment manager restores the fragment with its arguments, so it is
		// only added on a fresh start.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putString("header", header);
			// Without a root the fragment gets only the header.
			if (rootItem != null) {
				boolean addAll = getIntent().getBooleanExtra("addAllOption", false);
				arguments.putStringArrayList("categoryIds", rootItem.getChildrenIds(addAll));
				arguments.putStringArrayList("categoryNames", rootItem.getChildrenNames(addAll, getString(R.string.Alle)));
			}
			Fragment fragment = new CategoryChooserFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
		}
	}

	private static String unquote(String value) {
		// Drops the first and last character whatever they are, so 'x' gives x; an empty or
		// one-character value is returned as it is.
		return value.length() > 1 ? value.substring(1, value.length() - 1) : value;
	}

	/**
	 * A category with subcategories opens the next chooser level; the "all" entry (the root's own
	 * id) and leaves open the list, after the region chooser when the app filters by region and no
	 * regions came along.
	 */
	@Override
	public void onCategoryChosen(String id, String categoryName) {
		CategoryItem chosen = rootItem.findById(id);
		Intent intent;
		if (chosen != null && chosen != rootItem && chosen.hasChildren()) {
			intent = new Intent(this, CategoryChooserActivity.class);
			intent.putExtra("categoryRootId", id);
			// The next level keeps addAllOption but gets no toptip_filter, so its subcategories
			// are unfiltered.
			intent.putExtra("addAllOption", getIntent().getBooleanExtra("addAllOption", false));
			IntentHeaderHelper.putHeaderText(intent, categoryName);
		} else if (!getIntent().hasExtra("regions") && AppSettings.isRegionFilter()) {
			intent = new Intent(this, RegionChooserActivity.class);
			intent.putExtra("categoryName", categoryName);
			intent.putExtra("categoryIds", id);
			IntentHeaderHelper.putHeaderTextResId(intent, R.string.Region_waehlen);
		} else {
			intent = new Intent(this, DetailListTabActivity.class);
			intent.putExtra("categoryIds", id);
			intent.putExtra("categoryName", categoryName);
			// Mode 10 selects the category list.
			intent.putExtra("ACTIVITY_MODE", 10);
			IntentHeaderHelper.putHeaderText(intent, categoryName);
		}
		// Every target gets the tree type, so the ids it receives are resolved in the same tree.
		intent.putExtra("treeType", treeType.name());
		if (getIntent().hasExtra("source_ids")) {
			intent.putExtra("source_ids", getIntent().getStringArrayExtra("source_ids"));
		}
		if (getIntent().hasExtra("regions")) {
			intent.putExtra("regions", getIntent().getStringArrayExtra("regions"));
		}
		startActivity(intent);
	}
}
