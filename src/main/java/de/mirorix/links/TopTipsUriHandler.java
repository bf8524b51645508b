package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.CategoryChooserActivity;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.api.ContentManager;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;

public final class TopTipsUriHandler extends UriHandler {

	public TopTipsUriHandler() {
		super("menu://toptips");
	}

	@Override
	public Intent createIntent(Context context, String headerText, String uri) {
		boolean all = false;
		String topTipFilter = QueryParams.extractTopTipsList(uri);
		if (topTipFilter != null) {
			if (topTipFilter.startsWith("prefix=") || topTipFilter.startsWith("tagPrefix=")) {
				Intent result = buildChooserIntent(context, headerText, uri);
				result.putExtra("toptip_filter", topTipFilter);
				return result;
			} else if (topTipFilter.startsWith("name=") || topTipFilter.startsWith("tag=")) {
				String cName = "";
				if (topTipFilter.startsWith("name=")) {
					cName = topTipFilter.replace("name=", "");
				} else if (topTipFilter.startsWith("tag=")) {
					cName = topTipFilter.replace("tag=", "");
				}
				// Drops the first and last characters of the value, so "'Alm'" becomes "Alm"; the
				// value must be at least two characters long.
				final String categorieAsString = cName.substring(1, cName.length() - 1);
				// A name filter uses the category name as the header; a tag filter keeps the
				// header passed in.
				return buildCategoryIntent(context, topTipFilter.startsWith("tag=") ? headerText : categorieAsString,
						categorieAsString, uri,
						false);
			} else if (topTipFilter.equals("all")) {
				// "all" falls through to the root handling with every object listed.
				all = true;
			}
		}

		ContentManager contentManager = ContentManager.getInstance(context);
		CategoryItem topTipRoot = contentManager.getCategoryItem(TreeType.TOPTIP);

		Intent result;
		// The chooser is used when no root is loaded, or when the root has children and "all" was
		// not asked for.
		if (topTipRoot == null || (topTipRoot.hasChildren() && !all)) {
			result = buildChooserIntent(context, headerText, uri);
		} else {
			result = buildCategoryIntent(context, headerText, topTipRoot.getName(), uri, all);
		}
		return result;

	}

	private Intent buildCategoryIntent(Context context, String headerText, String categoryName, String uri,
			boolean allObjects) {
		Intent normalCategorySelection = new Intent(context, DetailListTabActivity.class);
		IntentHeaderHelper.putHeaderText(normalCategorySelection, headerText);
		normalCategorySelection.putExtra("treeType", TreeType.TOPTIP.name());
		normalCategorySelection.putExtra("categoryName", categoryName);
		if (allObjects) {
			// "0" selects every object.
			normalCategorySelection.putExtra("categoryIds", "0");
		} else {
			// the list reads "categoryIds": the id of the top tips category of that name or tag
			CategoryItem topTipRoot = ContentManager.getInstance(context).getCategoryItem(TreeType.TOPTIP);
			CategoryItem category = topTipRoot != null ? topTipRoot.findByNameOrTag(categoryName) : null;
			// If no category matches the name or tag, categoryIds is left out and only
			// categoryName describes the selection.
			if (category != null) {
				normalCategorySelection.putExtra("categoryIds", category.getId());
			}
		}
		normalCategorySelection.putExtra("ACTIVITY_MODE", 10);

		String[] sourceIds = QueryParams.getSourceIds(uri);
		if (sourceIds != null) {
			normalCategorySelection.putExtra("source_ids", sourceIds);
		}
		String[] regionIds = QueryParams.getRegionIds(uri);
		if (regionIds != null) {
			normalCategorySelection.putExtra("regions", regionIds);
		}
		return normalCategorySelection;
	}

	private Intent buildChooserIntent(Context context, String headerText, String uri) {
		Intent result;
		result = new Intent(context, CategoryChooserActivity.class);
		IntentHeaderHelper.putHeaderText(result, headerText);
		result.putExtra("treeType", TreeType.TOPTIP.name());

		String[] sourceIds = QueryParams.getSourceIds(uri);
		if (sourceIds != null) {
			result.putExtra("source_ids", sourceIds);
		}

		String[] regionIds = QueryParams.getRegionIds(uri);
		if (regionIds != null) {
			result.putExtra("regions", regionIds);
		}
		return result;
	}
}
