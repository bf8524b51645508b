package de.mirorix.api;

import android.app.Activity;
import android.content.Context;

import com.zendelix.eggental.R;
import com.zendelix.framework.menutree.MenuTree;

import de.mirorix.application.AppSettings;
import de.mirorix.community.CommunityActions;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.TourOrPoi;

import java.util.List;

/**
 * A helper class to centralize basket operations and provide default implementations for common
 * use cases
 *
 */
public final class BasketManager {

    /**
     * Created lazily by getRepository and then shared. Nothing here synchronizes the null check,
     * so two threads calling getRepository at the same time may each create an instance.
     */
    private static BasketRepository repository;

    /**
     * Convenience helper to retrieve the repository, which is created on first use and shared
     * afterwards.
     *
     * @return the {@link BasketRepository} instance
     */
    public static BasketRepository getRepository (Context context) {
        if (repository == null) {
            repository = new BasketRepository(context);
        }
        return repository;
    }

    /**
     * Helper to get a tree of available baskets for collection selection
     *
     * @return a tree of available baskets. Each child is mapped to its own id.
     */
    public static MenuTree getBasketChoices (Context context, String excludeId) {
        // Root node with item id 0. Basket children are numbered from 1 and the "new list" entry
        // uses -1, so a caller can tell the three apart by id.
        MenuTree tree = new MenuTree(null, 0);

        int itemId = 1;
        for (BasketEntry basket: getRepository(context).getAllBaskets()) {
            String id = basket.getId();
            // Leaves out the excluded basket and the system baskets RECENT, OWNTOURS, MYCOMMENTS
            // and MYCONDITIONS. The id is dereferenced here, so a basket whose id is null would
            // throw.
            if (!id.equals(excludeId) && !basket.isOfType(BasketType.RECENT) &&
                    !basket.isOfType(BasketType.OWNTOURS) && !basket.isOfType(BasketType.MYCOMMENTS) && !basket.isOfType(BasketType.MYCONDITIONS)) {
                // itemId only advances for baskets that are added, so shown children are numbered
                // 1, 2, 3 with no gaps, whatever was filtered out.
                tree.addChild(new MenuTree(basket.getTitle(), id, itemId++));
            }
        }
        if (AppSettings.canManageBaskets()) {
            tree.addChild(new MenuTree(context.getString(R.string.Neue_Liste) + " ...", -1));
        }
        return tree;
    }

    /**
     * Convenience wrapper to conveniently add the given tours or POIs to the given basket. The
     * respective sync actions are taken.
     *
     * @see BasketRepository#addItemsToBasket(List, String)
     */
    public static void addToBasket (Context context, List<TourOrPoi> items, String basketId) {
        getRepository(context).addItemsToBasket(items, basketId);
    }

    /**
     * Convenience wrapper to move the given tours or POIs from one basket to another. The respective
     * sync actions are taken.
     *
     * @see BasketRepository#removeItemsFromBasket(List, String)
     */
    public static boolean moveToBasket (Context context, List<TourOrPoi> items, String fromId, String targetId) {
        BasketRepository repo = getRepository(context);
        // Adds to the target before removing from the source. If the removal fails, the items end
        // up in both baskets rather than in neither.
        repo.addItemsToBasket(items, targetId);
        // The result reflects only the removal; the outcome of the add is ignored.
        return repo.removeItemsFromBasket(items, fromId);
    }

    /**
     * Convenience wrapper to remove the given tours or POIs from the given basket. The respective
     * sync actions are taken.
     *
     * @see BasketRepository#removeItemsFromBasket(List, String)
     */
    public static void removeFromBasket (Context context, List<TourOrPoi> items, String basketId, final Callback callback) {
        // A null callback is allowed; the removal still happens and the result is simply dropped.
        boolean success = getRepository(context).removeItemsFromBasket(items, basketId);

        if (callback != null) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailure(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
            }
        }
    }

    /**
     * Convenience helper to delete the given items. Actual behavior depends on the type of the
     * entity: tracks and planned tours are deleted locally, conditions and tours through the
     * community. Afterwards the items are removed from all baskets.
     */
    public static void performBatchAction (final Activity activity, List<TourOrPoi> items, final Callback callback) {

        // One completion count per item. Every branch of the switch must report back exactly once,
        // or the callback never fires.
        final CommunityActions.DeleteCallback counter = createCompletionCounter(items.size(), callback);

        final BasketRepository repo = getRepository(activity);
        for (TourOrPoi item: items) {

            // An item type with no case here has nothing to delete and only leaves the baskets
            // below, so it reports success to keep the counter reaching its total.
            switch (item.getType()) {
                case TRACK:
                case PLANNED:
                    repo.deletePlannedTour(item);
                    // The local delete is treated as successful straight away; deletePlannedTour
                    // returns nothing to check.
                    counter.onSuccess();
                    break;

                case CONDITION:
                    CommunityActions.deleteCondition(item.getId(), activity, counter);

                    break;

                case TOUR:
                    CommunityActions.deleteTour(item, activity, counter);
                    break;

                default:
                    counter.onSuccess();
                    break;
            }

        }

        // remove the items from every basket
        repo.removeItemsFromBaskets(items, repo.getBasketsUnfiltered());
    }

    /**
     * Calls the callback once successes plus failures reach count, with onSuccess only if nothing
     * failed. With count 0 nothing ever reports, so the callback is never called.
     */
    private static CommunityActions.DeleteCallback createCompletionCounter (final int count, final Callback callback) {
        return new CommunityActions.DeleteCallback() {
            int total = count;
            int successes = 0, failures = 0;
            final Callback target = callback;

            @Override
            public void onError (int reason) {
                ++failures;
                checkCompletion();
            }

            @Override
            public void onSuccess () {
                ++successes;
                checkCompletion();
            }

            private void checkCompletion () {

                // ">=" means any report after the total has been reached calls the callback again.
                if (successes + failures >= total && callback != null) {
                    if (failures == 0) {
                        target.onSuccess();
                    } else {
                        target.onFailure(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
                    }
                }

            }
        };
    }

    public interface Callback {
        void onSuccess ();
        void onFailure (int reason);
    }
}
