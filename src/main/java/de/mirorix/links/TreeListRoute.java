package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import de.mirorix.helpers.SortOrder;
import de.mirorix.objects.TreeType;

import java.util.Locale;

/**
 * Opens the tree list of a tree type for its menu:// link.
 */
public final class TreeListRoute extends UriHandler {

    private TreeType treeType;

    public TreeListRoute(TreeType treeType) {
        super("menu://" + (treeType == TreeType.POI ? "categories" : treeType.name().toLowerCase(Locale.GERMAN) + "s"));
        this.treeType = treeType;
    }

    @Override
    public boolean matches(String url) {
        // Links containing ?sort are rejected by this route even when the prefix check passes.
        return super.matches(url) && !url.contains("?sort");
    }

    @Override
    public Intent createIntent(Context context, String title, String url) {
        ShortcutUriHandler shortcutHandler = new ShortcutUriHandler(treeType);

        boolean onlyWholeTree = QueryParams.stripQuery(url).endsWith("/all");
        String shortcutUrl = "shortcut://" + treeType.name().toLowerCase(Locale.GERMAN) + (onlyWholeTree ? "/all/root" : "/0/root");

        String extras = QueryParams.getQueryPart(url);
        if (extras != null) {
            shortcutUrl = shortcutUrl.concat(extras);
        }

        Intent intent = shortcutHandler.createIntent(context, title, shortcutUrl);
        if (treeType == TreeType.CONDITION) {
            intent.putExtra("startTabKey", SortOrder.CONDITION_DATE.name());
        }
        if (treeType == TreeType.EVENT) {
            intent.putExtra("startTabKey", SortOrder.EVENT_DATE.name());
        }

        return intent;
    }

}
