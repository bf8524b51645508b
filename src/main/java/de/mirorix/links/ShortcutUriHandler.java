package de.mirorix.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zendelix.eggental.R;

import de.mirorix.activities.CategoryChooserActivity;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.activities.WWFilterActivity;
import de.mirorix.api.ContentManager;
import de.mirorix.application.AppSettings;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TreeType;

import java.util.List;
import java.util.Locale;

public final class ShortcutUriHandler extends UriHandler {

	private TreeType treeType;

	public ShortcutUriHandler(TreeType treeType) {
		super("shortcut://" + treeType.name().toLowerCase(Locale.GERMAN));
		this.treeType = treeType;
	}

	@Override
	public Intent createIntent(Context context, String headerText, String uri) {
		boolean showAllCategories = false;
		String[] sourceIds = QueryParams.getSourceIds(uri);
		String[] regionIds = QueryParams.getRegionIds(uri);

		Uri parsedUri = Uri.parse(uri);

		//---- handle the categoryId
		String categoryIdOrName = null;
		List<String> segments = parsedUri.getPathSegments();
		if ((segments != null) && (segments.size() > 0)) {
			categoryIdOrName = segments.get(0);
		}

		//---- handle the categoryName
		String cName = null;
		String path = parsedUri.getPath();
		if (path != null) {
			// "/123/Hiking" minus "/123/" leaves "Hiking". A one-segment path "/123" contains no
			// "/123/", so cName stays "/123".
			cName = path.replace("/" + categoryIdOrName + "/", "");
		}

		Intent result = null;
		ContentManager oaCmngr = ContentManager.getInstance(context);
		CategoryItem categoryItem = oaCmngr.getCategoryItem(treeType);
		// "all" is looked up as id "0" and forces the list branch even when the category has
		// children.
		if (categoryIdOrName != null && categoryIdOrName.equals("all")) {
			categoryIdOrName = "0";
			showAllCategories = true;
		}

		CategoryItem itemToStart = null;
		if (categoryItem != null) {
			itemToStart = categoryItem.findById(categoryIdOrName);
		}
		// The lookup by id comes first; name or tag is only the fallback.
		if ((itemToStart == null) && (categoryItem != null)) {
			itemToStart = categoryItem.findByNameOrTag(cName);
		}

		// With no category found, the segment is treated as an object id of unknown type.
		if (itemToStart == null) {
			// No matching category found; show the details of the object with the given id.
			result = new Intent(context, DetailsTabActivity.class);
			result.putExtra("ooi", new Ooi(categoryIdOrName, OoiType.UNKNOWN));
			result.putExtra("ACTIVITY_MODE", 10);

		} else if (itemToStart.hasChildren() && !showAllCategories) {
			if (AppSettings.isWhatWhereFilter()) {
				result = new Intent(context, WWFilterActivity.class);
				result.putExtra("categoryRootId", itemToStart.getId());
			} else {
				result = new Intent(context, CategoryChooserActivity.class);
				result.putExtra("addAllOption", AppSettings.isShowAllObjects());
				result.putExtra("categoryRootId", itemToStart.getId());
			}
		} else {
			// The region chooser is used only when the uri has no region ids, the region filter is
			// on and the category is not the root. It returns early, so it gets no header text or
			// source ids.
			if ((regionIds == null) && (AppSettings.isRegionFilter() && !itemToStart.isRoot())) {
				result = new Intent(context, RegionChooserActivity.class);
				result.putExtra("treeType", treeType.name());
				result.putExtra("categoryName", cName);
				result.putExtra("categoryIds", itemToStart.getId());
				IntentHeaderHelper.putHeaderTextResId(result, R.string.Region_waehlen);
				return result;
			}
			result = new Intent(context, DetailListTabActivity.class);
			result.putExtra("categoryIds", itemToStart.getId());
			result.putExtra("ACTIVITY_MODE", 10);
		}
		// Shared by the details, chooser and list branches.
		IntentHeaderHelper.putHeaderText(result, headerText);
		result.putExtra("treeType", treeType.name());
		if (sourceIds != null) {
			result.putExtra("source_ids", sourceIds);
		}

		if (regionIds != null) {
			result.putExtra("regions", regionIds);
		}
		return result;
	}
}
