/*
 * Claims <scheme>://<treetype>s uris for menu, oageneric or either configured app scheme. It opens
 * a list of the external objects whose ids are given in the uri path, with an optional start tab
 * taken from the sort query parameter.
 */
package de.mirorix.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zendelix.eggental.R;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.helpers.AppLog;
import de.mirorix.objects.TreeType;

import java.util.Locale;

public class TreeTypeUriHandler extends UriHandler {
	private TreeType treeType;

	private TreeTypeUriHandler(String scheme, TreeType treeType) {
		super(scheme + "://" + treeType.name().toLowerCase(Locale.GERMAN) + "s");
		this.treeType = treeType;
	}

	public static TreeTypeUriHandler forMenu(TreeType treeType) {
		return new TreeTypeUriHandler("menu", treeType);
	}

	public static TreeTypeUriHandler forGeneric(TreeType treeType) {
		return new TreeTypeUriHandler("oageneric", treeType);
	}
	
	public static TreeTypeUriHandler forPrimaryScheme(TreeType treeType) {
		return new TreeTypeUriHandler(AppSettings.getAppConfig().getUriScheme(), treeType);
	}
	
	public static TreeTypeUriHandler forSecondaryScheme(TreeType treeType) {
		return new TreeTypeUriHandler(AppSettings.getAppConfig().getSecondUriScheme(), treeType);
	}
	
	@Override
	public boolean matches(String uri) {
		return uri != null && uri.startsWith(prefix) && !uri.equals(prefix); 
	}
	
	@Override
	public Intent createIntent(Context context, String headerText, String uri ) {
		Intent result = null;
		Uri parsedUri = Uri.parse(uri);
		AppLog.error(TreeTypeUriHandler.class, "parsed Uri: " + parsedUri.toString());
		String extObjectId = parsedUri.getPath().replace("/", "");
		String sort = parsedUri.getQueryParameter("sort");
		
		if (extObjectId != null) { 
			result = new Intent(context, DetailListTabActivity.class);
			result.putExtra("externalObjectIds", extObjectId);
			
			if (sort != null) {
				result.putExtra("startTabKey", sort);
			}
			// An explicit header wins. Otherwise the header comes from the tree type, and a type
			// missing from the switch gets a null header.
			if (headerText != null) {
				IntentHeaderHelper.putHeaderText(result, headerText);
			} else if (treeType != null) {
				String headertext = null;
				switch (treeType) {
				case TOUR:
					headertext = context.getString(R.string.Touren);
					break;
				case SKIRESORT:
					headertext = context.getString(R.string.Skigebiete);
					break;
				case POI:
					headertext = context.getString(R.string.POIs);
					break;
				case HUT:
					headertext = context.getString(R.string.Huetten);
					break;
				case EVENT:
					headertext = context.getString(R.string.Veranstaltungen);
					break;
				case CONDITION:
					headertext = context.getString(R.string.Bedingungen);
					break;				
				case TOPTIP:
					headertext = context.getString(R.string.toptips);
					break;				
				case OFFER:
					headertext = context.getString(R.string.Angebote);
					break;				
				}
				IntentHeaderHelper.putHeaderText(result, headertext);
			}
			
			if (treeType != null) {
				result.putExtra("treeType", treeType.name());
			}
			
			result.putExtra("ACTIVITY_MODE", 14);
		}		
		return result;
	}
}
