/*
 * Synchronizes baskets stored through BasketDao with the user's web baskets through BasketClient.
 * The local pass sends each basket's pending state up: new baskets are found or created remotely,
 * modified ones are synced, and deleted ones are removed from local storage. The remote pass then
 * merges the web list into local rows by web id and deletes local custom baskets the web list no
 * longer contains. Both passes check isCancelled before each basket and before each write, so a
 * cancel stops further changes but keeps those already written.
 */
package de.mirorix.sync;

import android.content.Context;

import de.mirorix.application.Services;
import de.mirorix.helpers.AppLog;
import de.mirorix.objects.WebBasket;

import java.io.SyncFailedException;
import java.util.List;

/**
 * A task for syncing the local baskets with the web baskets.
 */
public class BasketSyncTask extends SyncAdapterBase {
    private final BasketDao basketDao;
    private final BasketClient webBasketApi;

    public BasketSyncTask(Context context, boolean cancelled) {
        super(context, cancelled);

        this.basketDao = new BasketDao(context);
        this.webBasketApi = new BasketClient(context);
    }

    @Override
    protected void syncLocalChanges() throws SyncFailedException {
        List<SyncBasket> basketList = basketDao.getSynchronized();
        int i = 0;

        // An indexed loop is used so the cancel flag is checked before every basket.
        while(i < basketList.size() && !isCancelled()) {
            SyncBasket basket = basketList.get(i);

            // isNew is checked first and is true for any basket without a web id, so such a basket
            // always takes this branch even when its state is modified.
            if(basket.isNew()) {
                // create a new web-basket
                WebBasket webBasket = webBasketApi.findOrCreateBasket(basket.getTitle(), basket.getContentIds());

                // A null reply or a cancel leaves the local row untouched.
                if (webBasket != null && !isCancelled()) {
                    basket.setWebId(webBasket.getId());
                    // mark as synchronized, which clears the removed and synced ids
                    basketDao.updateSynced(basket);
                }
            } else if(basket.isModified()) {
                // sync the basket
                WebBasket webBasket = webBasketApi.syncBasket(basket);

                if (webBasket != null && !isCancelled()) {
                    // mark as synchronized, which clears the removed and synced ids
                    basket.setWebId(webBasket.getId());
                    // updateSynced writes all columns, so the new web id and the reset pending
                    // sets are stored together.
                    basketDao.updateSynced(basket);
                }
            } else if(basket.isDeleted()) {
                if (basket.hasWebId()) {
                    webBasketApi.hasBasket(basket.getWebId());
                }
                // The local row is deleted whether or not it had a web id.
                if (!isCancelled()) {
                    // removes the basket from local storage
                    basketDao.deleteItem(basket);
                }
            }

            ++i;
        }
    }

    @Override
    protected void syncRemoteChanges() throws SyncFailedException {
        List<SyncBasket> basketList = basketDao.getSynchronized();
        // The web list is loaded even when logged out; the login check that follows decides
        // whether it is applied.
        List<WebBasket> webBaskets = webBasketApi.loadBaskets();

        if (Services.getCommunityManager().isLoggedIn() && webBaskets != null && !isCancelled()) {
            // Merge runs before removal and both use the local list read before the merge, so
            // baskets inserted by the merge are never candidates for removal.
            mergeRemoteIntoLocal(basketList, webBaskets);
            removeDeletedBaskets(basketList, webBaskets);
        }
    }

    /**
     * Matches web and local baskets by web id with nested linear scans; a matched local basket
     * takes the web contents and is stored as synchronized, while an unmatched web basket is
     * inserted as a new synchronized row.
     */
    private void mergeRemoteIntoLocal(List<SyncBasket> basketList, List<WebBasket> webBaskets) {
        // update known baskets and add remote baskets that are not in the local db
        boolean webBasketFound;
        int i = 0;

        while(i < webBaskets.size() && !isCancelled()) {
            WebBasket webBasket = webBaskets.get(i);
            webBasketFound = false;

            for(SyncBasket basket : basketList) {
                if(basket.hasWebId() && basket.getWebId().equals(webBasket.getId())) {
                    // On a cancel at a match, webBasketFound stays false, but the insert check
                    // below also tests isCancelled, so no duplicate row follows as long as the
                    // flag stays set.
                    if(!isCancelled()) {
                        basket.updateFromWeb(webBasket);
                        basketDao.updateSynced(basket);
                        webBasketFound = true;
                    }
                    break;
                }
            }

            if(!webBasketFound && !isCancelled()) {
                AppLog.info(getClass(), "adding basket " + webBasket.getTitle());
                basketDao.insertItem(new SyncBasket(webBasket));
            }

            ++i;
        }
    }

    private void removeDeletedBaskets(List<SyncBasket> basketList, List<WebBasket> webBaskets) {
        int i = 0;

        // delete local custom baskets that are not in the web-basket responses
        while(i < basketList.size() && !isCancelled()) {
            SyncBasket basket = basketList.get(i);

            // Only custom baskets are removed; default baskets stay even when the web list lacks
            // them.
            if(basket.isCustom()) {
                boolean webBasketFound = false;

                for(WebBasket webBasket : webBaskets) {
                    if(basket.hasWebId() && basket.getWebId().equals(webBasket.getId())) {
                        webBasketFound = true;
                        break;
                    }
                }

                // remove if basket was not found any more
                if(!webBasketFound && !isCancelled()) {
                    AppLog.info(getClass(), "removing basket " + basket.getTitle());
                    basketDao.deleteItem(basket);
                }
            }

            ++i;
        }
    }
}
