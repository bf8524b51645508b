/*
 * Loads the stored baskets on a background thread and reports them in two stages through a
 * LoadCallback: first the list of basket entries, then the tours or POIs of each entry, one entry
 * at a time. doInBackground reads entries and id sets from the BasketRepository and fetches item
 * details through ApiClient. It hands the results to publishProgress as Object arrays tagged 1 or
 * 2. onProgressUpdate unpacks that tag and calls the matching callback, and onPostExecute reports
 * the end. setIncludeCurrent and addFilterTypes set fields that doInBackground reads when it runs,
 * so they belong before the task is started.
 */
package de.mirorix.api;

import android.content.Context;

import com.zendelix.async.ParallelTask;

import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loader for basket contents
 */
public class BasketItemsLoader extends ParallelTask<Void, Object, Void> {

	private Context							context;
	/**
	 * Receives all progress and completion calls; onProgressUpdate calls it without a null check,
	 * while onPostExecute checks for null.
	 */
	private LoadCallback					listener;
	/**
	 * When true, the memo basket's ids are also fetched and used to mark loaded items as selected.
	 */
	private boolean							includeCurrent;
	/**
	 * Basket types to exclude: entries of any listed type are dropped before anything is reported.
	 * An empty set means no filtering.
	 */
	private Set<BasketType>					filterTypes;

	public BasketItemsLoader(Context context, LoadCallback listener) {
		this.context = context;
		this.listener = listener;
		this.includeCurrent = false;
		this.filterTypes = new HashSet<BasketType>();
	}

	public void setIncludeCurrent(boolean includeCurrent) {
		this.includeCurrent = includeCurrent;
	}

	/**
	 * Adds to the exclusion set; a null or empty argument changes nothing, and repeated types
	 * collapse in the set.
	 */
	public void addFilterTypes(BasketType... types) {
		if (types != null && types.length > 0) {
			Collections.addAll(filterTypes, types);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		final BasketRepository repository = BasketManager.getRepository(context);
		final ApiClient apiClient = ApiClient.getInstance(context);

		List<BasketEntry> entries = repository.getAllBaskets();

		// Entries matching any filter type are removed, so the set excludes rather than selects;
		// the break matters because Iterator.remove may be called only once per next().
		if (!filterTypes.isEmpty()) {
			Iterator<BasketEntry> it = entries.iterator();
			while (it.hasNext()) {
				BasketEntry entry = it.next();
				for (BasketType type : filterTypes) {
					if (entry.isOfType(type)) {
						it.remove();
						break;
					}
				}
			}
		}

		if (!isCancelled() && entries != null && entries.size() > 0) {
			// Stage 1 is published before any item details are fetched, so the callback gets all
			// remaining entries first.
			publishProgress(1, entries.toArray(new BasketEntry[entries.size()]));

			// the current entry's contents are only fetched if requested
			BasketEntry memoEntry = repository.getMyMapBasket();
			if (includeCurrent) {
				// Added only so that getBasketContents also returns the memo's id set; it is taken
				// out of the list again before the loop.
				entries.add(memoEntry);
			}

			Map<BasketEntry, Set<String>> ids = repository.getBasketContents(entries);
			Set<DetailedTourOrPoi> personalToursOrPois = new HashSet<DetailedTourOrPoi>();
			Set<DetailedTourOrPoi> newSet = new HashSet<DetailedTourOrPoi>();

			entries.remove(memoEntry); // don't load pois for current category
			// The loop stops early on cancellation. Example: entry A with ids {x, y}, then B with
			// {y, z}. A fetches x and y. For B, y is found among the loaded items, moved to newSet
			// and removed from B's id set, so only z is fetched and B is published with y and z.
			for (int i = 0; !isCancelled() && i < entries.size(); i++) {
				BasketEntry entry = entries.get(i);

				final Set<String> ooiIds = ids.get(entry);

				// reuse items already loaded for earlier entries
				for (Iterator<DetailedTourOrPoi> iterator = personalToursOrPois.iterator(); iterator.hasNext();) {
					DetailedTourOrPoi ooi = iterator.next();
					if (ooiIds.contains(ooi.getId())) {
						ooiIds.remove(ooi.getId());
						newSet.add(ooi);
					}
				}

				// Fetches only ids not loaded for an earlier entry, because the loop above shrinks
				// the id set taken from the map in place.
				Set<DetailedTourOrPoi> basketContents = apiClient.getFavoritesFor(ooiIds, false);
				// Selection flags are set only on freshly fetched items, by membership in the memo
				// basket's ids; reused items keep the flag from their first fetch.
				if (includeCurrent) {
					Set<String> selectedIds = ids.get(memoEntry);
					if (selectedIds != null && !selectedIds.isEmpty()) {
						for (DetailedTourOrPoi item : basketContents) {
							item.setSelected(selectedIds.contains(item.getId()));
						}
					}
				}

				// Stored for later entries before newSet is merged in; clearing newSet keeps this
				// entry's reused items out of the next one.
				personalToursOrPois.addAll(basketContents);
				basketContents.addAll(newSet);
				newSet.clear();

				publishProgress(2, entry, basketContents.toArray(new DetailedTourOrPoi[basketContents.size()]));
			}
		}
		return null;
	}

	/*
	 * Updates progress at runtime (while task is still running in background). <code>progress[0]</code> determines the type
	 * of information in the array: 1 carries all basket entries, 2 carries one entry and its loaded items.
	 * 
	 * This callback runs within the ui thread, so that you can safely interact with ui elements (like updating them or
	 * displaying information).
	 */
	@Override
	protected void onProgressUpdate(Object... progress) {
		// Ignores malformed updates; both stages carry at least the tag and one value.
		if (progress == null || progress.length < 2) {
			return;
		}

		switch ((Integer) progress[0]) {
			case 1:
				BasketEntry[] entries = (BasketEntry[]) progress[1];
				listener.onCategoriesLoaded(entries);
				break;
			case 2:
				BasketEntry basketEntry = (BasketEntry) progress[1];
				DetailedTourOrPoi[] detailedTourOrPois = (DetailedTourOrPoi[]) progress[2];
				listener.onPoisLoaded(basketEntry, detailedTourOrPois);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (listener != null) {
			listener.onLoadComplete();
		}
	}

	/**
	 * onCategoriesLoaded is published before any onPoisLoaded, and onPoisLoaded comes once for
	 * each entry whose items were loaded.
	 */
	public interface LoadCallback {
		public void onCategoriesLoaded(BasketEntry[] categories);

		public void onLoadComplete();

		public void onPoisLoaded(BasketEntry category, DetailedTourOrPoi[] pois);
	}
}
