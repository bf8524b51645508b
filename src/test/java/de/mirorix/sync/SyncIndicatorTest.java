/*
 * Runs a sync of the basket authority from start to end and checks the sync bar on the favourites
 * screen and on a basket list. The sync is started with requestSync and stopped with cancelSync.
 * After each, ShadowSyncStatusObservers.changed tells the screens' listeners, since nothing else
 * calls them. find walks the view tree to reach the bar or the list; syncBar takes the last bar
 * and findList the first list.
 */
package de.mirorix.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zendelix.eggental.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.FavoritesBasketsActivity;
import de.mirorix.application.Services;
import de.mirorix.links.UriNavigator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favourites' baskets and a basket's list show a running bar while the baskets sync (a sync
 * of the basket authority is active for the app's account) and hide it otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncIndicatorTest {

    private static final String BASKETS = "com.zendelix.eggental.basketcontentprovider";

    @Test
    public void theBasketScreensShowTheBarWhileTheBasketsSync() {
        Account account = Services.getCommunityManager().getSyncAccount();
        ActivityController<FavoritesBasketsActivity> favourites = Robolectric.buildActivity(FavoritesBasketsActivity.class,
                UriNavigator.buildIntent(RuntimeEnvironment.getApplication(), "menu://favourites", null)).setup();
        // No sync is active yet, so the bar starts hidden.
        assertEquals(View.GONE, syncBar(favourites.get().findViewById(android.R.id.content)).getVisibility());

        ContentResolver.requestSync(account, BASKETS, new Bundle());
        // The requested sync alone does not reach the screen; the change notice makes the
        // indicator read the state again.
        ShadowSyncStatusObservers.changed();
        assertEquals(View.VISIBLE, syncBar(favourites.get().findViewById(android.R.id.content)).getVisibility());

        ListView list = findList(favourites.get().findViewById(android.R.id.content));
        // Position 0 opens the first basket in the favourites list.
        list.performItemClick(null, 0, 0);
        Intent basket = shadowOf(favourites.get()).getNextStartedActivity();
        ActivityController<? extends DetailListTabActivity> basketList = Robolectric.buildActivity(
                DetailListTabActivity.class, basket).setup();
        // A screen opened while the sync runs shows the bar from the start, without any change
        // notice.
        assertEquals(View.VISIBLE, syncBar(basketList.get().findViewById(R.id.appbar_layout)).getVisibility());

        // Ending the sync and sending the notice must hide the bar on the open basket list.
        ContentResolver.cancelSync(account, BASKETS);
        ShadowSyncStatusObservers.changed();
        assertEquals(View.GONE, syncBar(basketList.get().findViewById(R.id.appbar_layout)).getVisibility());
        // The favourites screen goes through pause and resume, as on returning from the basket
        // list, and must then show the bar hidden too.
        favourites.pause().resume();
        assertEquals(View.GONE, syncBar(favourites.get().findViewById(android.R.id.content)).getVisibility());
    }

    private static ProgressBar syncBar(View screenPart) {
        return (ProgressBar) find(screenPart, ProgressBar.class, true);
    }

    private static ListView findList(View root) {
        return (ListView) find(root, ListView.class, false);
    }

    /**
     * The last view of the type in the tree (the sync bar is added after the toolbar's own
     * loading bar), or the first one.
     */
    private static View find(View view, Class<?> type, boolean last) {
        // The view itself counts as a match; any match found among its children later replaces it.
        View found = type.isInstance(view) ? view : null;
        // ListViews are never entered, so list rows are never searched.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            // With last false the loop stops at the first match; with last true it visits every
            // child, and the last match in tree order wins. For a toolbar holding its loading bar
            // and then the sync bar, first gives the loading bar and last the sync bar.
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && (found == null || last); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), type, last);
                found = child != null ? child : found;
            }
        }
        return found;
    }
}
