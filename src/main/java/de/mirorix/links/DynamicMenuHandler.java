/*
 * Resolves a dynamic menu link by fetching the menu from the API client. A submenu is shown in
 * SubmenuNavigationActivity. Any other item is forwarded to UriNavigator using the item's own link
 * and title. The result is null when the menu or its navigation item cannot be loaded.
 */
package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.SubmenuNavigationActivity;
import de.mirorix.api.ApiClient;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.DynamicMenu;
import de.mirorix.objects.TreeType;

/**
 * Opens a dynamic menu by its id.
 *
 */
public final class DynamicMenuHandler extends UriHandler {

    public DynamicMenuHandler() {
        super("menu://dynamicMenu");
    }

    @Override
    public Intent createIntent(Context context, String nameForAnalytics, String uri) {
        final String menuId = uri.replace("menu://dynamicMenu/", "");
        final DynamicMenu dynamicMenu = ApiClient.getInstance(MyApplication.getAppContext()).getDynamicMenu(menuId);
        if (null != dynamicMenu) {
            final NavMenuItem navMenuItem = dynamicMenu.getNavigationItem();
            if (null != navMenuItem) {
                // A submenu is opened here with the POI tree type. Otherwise the item's link is
                // resolved again through UriNavigator, which may return whatever that link's
                // handler produces.
                if (navMenuItem.isSubmenu()) {
                    final Intent result = new Intent(context, SubmenuNavigationActivity.class);
                    IntentHeaderHelper.putHeaderText(result, nameForAnalytics);
                    result.putExtra("treeType", TreeType.POI.name());
                    result.putExtra("navigationMenu", navMenuItem);
                    // Source ids and regions are read from the link's query and added only when
                    // present.
                    final String[] sourceIds = QueryParams.getSourceIds(uri);
                    if (null != sourceIds) {
                        result.putExtra("source_ids", sourceIds);
                    }
                    final String[] regions = QueryParams.getRegionIds(uri);
                    if (null != regions) {
                        result.putExtra("regions", regions);
                    }
                    return result;
                } else {
                    return UriNavigator.buildIntent(context, navMenuItem.getUri(), navMenuItem.getTitle());
                }
            }
        }
        return null;
    }
}
