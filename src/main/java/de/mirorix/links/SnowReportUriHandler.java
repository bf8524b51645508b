package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import com.zendelix.eggental.R;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.api.ContentManager;
import de.mirorix.helpers.AppLog;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;

public final class SnowReportUriHandler extends UriHandler {

	private int titleResId;
	private boolean snowReportFlag;

	/**
	 * Private: instances come only from the two factories, which set the flag and title.
	 */
	private SnowReportUriHandler(String handledPath) {
		super("menu://" + handledPath);
	}

	public static SnowReportUriHandler createSnowReport() {
		SnowReportUriHandler snowReport = new SnowReportUriHandler("snowreport");
		snowReport.snowReportFlag = true;
		snowReport.titleResId = R.string.Schneebericht;
		return snowReport;
	}

	public static SnowReportUriHandler createSkiResortList() {
		SnowReportUriHandler snowReport = new SnowReportUriHandler("skiresortsList");
		snowReport.snowReportFlag = false;
		snowReport.titleResId = R.string.Skigebiete;
		return snowReport;
	}

	@Override
	public boolean matches(String url) {
		return prefix.equals(url);
	}

	@Override
	public Intent createIntent(Context context, String headerText, String url) {
		// Fetch the ids of the ski resort categories.
		AppLog.error(SnowReportUriHandler.class, "trying to find positions for snowreport");
		String listIds;

		ContentManager oaCmngr = ContentManager.getInstance(context);
		CategoryItem snowresortItem = oaCmngr.getCategoryItem(TreeType.SKIRESORT);
		if (snowresortItem == null) {
			listIds = null;
		} else {
			listIds = snowresortItem.getIdOrChildIds();
		}

		Intent result = new Intent(context, DetailListTabActivity.class);

		// Without a ski resort tree the list gets no category ids, flag, tree type or header; only
		// the query ids below are added.
		if (listIds != null) {
			result.putExtra("categoryIds", listIds);
			result.putExtra("snowreport", snowReportFlag);
			result.putExtra("treeType", TreeType.SKIRESORT.name());
			IntentHeaderHelper.putHeaderTextResId(result, titleResId);
		}

		String[] sourceIds = QueryParams.getSourceIds(url);
		if (sourceIds != null) {
			result.putExtra("source_ids", sourceIds);
		}
		String[] regionIds = QueryParams.getRegionIds(url);
		if (regionIds != null) {
			result.putExtra("regions", regionIds);
		}
		return result;
	}

}
