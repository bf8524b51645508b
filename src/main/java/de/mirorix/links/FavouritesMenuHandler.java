/*
 * Opens either one favourites basket or the list of all baskets. The basket id is taken from the
 * link, and the same handler class serves both the memos and favourites prefixes.
 */
package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.FavoritesBasketsActivity;
import de.mirorix.objects.TreeType;

public final class FavouritesMenuHandler extends UriHandler {

    public FavouritesMenuHandler(String scheme) {
        super("menu://"+scheme);
    }

    @Override
    public Intent createIntent(Context context, String name, String uri) {
        String basketId = uri.replace("menu://memos","")
                .replace("menu://favourites","")
                .replace("/","");
        if(basketId.length()>0){
            Intent intent = new Intent(context, DetailListTabActivity.class);
            intent.putExtra ("ACTIVITY_MODE", 12);
            intent.putExtra("basket_id",basketId);
            IntentHeaderHelper.putHeaderText(intent, name);
            intent.putExtra("treeType", TreeType.POI.name());
            intent.putExtra("ACTIVITY_RESULT_KEY", 433);
            return intent;
        }
        else {
            return new Intent(context, FavoritesBasketsActivity.class);
        }
    }
}
