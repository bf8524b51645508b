/*
 * Loads list objects and swaps them into a shared container. start turns the activity's loading
 * state on and runs load, either on the ParallelTask pool or on the calling thread. load picks its
 * source by search mode and filters by region. deliver then replaces the container's contents,
 * turns loading off and tells the callback. cancel raises a flag that deliver checks first, so a
 * cancelled run leaves the container, the loading state and the callback alone. updateCategories
 * is separate: it starts a service that reports through the listeners instead of filling the
 * container.
 */
package de.mirorix.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zendelix.async.ParallelTask;

import de.mirorix.activities.DetailListActivity;
import de.mirorix.adapters.TourOrPoiTypeAdapter;
import de.mirorix.apicache.ApiCacheFacade;
import de.mirorix.application.AppSettings;
import de.mirorix.helpers.AppLog;
import de.mirorix.model.SearchOptions;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.DetailListObjectContainer;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.sync.PurchasesSync;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Fills a list screen's object container with the objects its search options name: the cached
 * objects of categories, the contents of favourite baskets, or objects by id. A task runs once;
 * a new run is a new task built from the previous one, see {@link #UpdateTask(UpdateTask)}.
 */
public class UpdateTask {

	/**
	 * Told when the container has been filled.
	 */
	public interface UpdateCallback {
		void onUpdateFinished(DetailListObjectContainer container);
	}

	private final DetailListActivity activity;

	private final UpdateCallback callback;

	private final DetailListObjectContainer container;

	private final SearchOptions searchOptions;

	/**
	 * Set only when start runs async; it stays null for synchronous runs, so cancel then only
	 * raises the flag.
	 */
	private ParallelTask<Void, Void, List<TourOrPoi>> task;

	/**
	 * Written by cancel and read by deliver; volatile makes the write visible to whichever thread
	 * delivers.
	 */
	private volatile boolean cancelled;

	public UpdateTask(DetailListActivity activity, UpdateCallback callback, DetailListObjectContainer container,
			SearchOptions searchOptions) {
		this.activity = activity;
		this.callback = callback;
		this.container = container;
		this.searchOptions = searchOptions;
	}

	/**
	 * A new task with the settings of the given one.
	 */
	public UpdateTask(UpdateTask previous) {
		// The new task shares the same activity, callback, container and options objects. It
		// starts uncancelled and with no background task of its own.
		this(previous.activity, previous.callback, previous.container, previous.searchOptions);
	}

	public SearchOptions getSearchOptions() {
		return searchOptions;
	}

	/**
	 * Loads the objects (forceRefresh: from the API, not from stored copies) and puts them into
	 * the container, in the background when async.
	 */
	public void start(final boolean forceRefresh, boolean async) {
		// Only deliver turns loading off again, so a cancelled run never calls
		// onLoadingChanged(false).
		activity.onLoadingChanged(true);
		if (async) {
			task = new ParallelTask<Void, Void, List<TourOrPoi>>() {
				@Override
				protected List<TourOrPoi> doInBackground(Void... params) {
					return load(forceRefresh);
				}

				@Override
				protected void onPostExecute(List<TourOrPoi> result) {
					deliver(result);
				}
			};
			task.executeOnPool();
		} else {
			// In the synchronous path the file reads and ApiClient calls all happen on the
			// caller's thread before deliver runs.
			deliver(load(forceRefresh));
		}
	}

	public void cancel(boolean mayInterrupt) {
		// The flag is set before the background task is cancelled. deliver then drops a result
		// even if the work could not be interrupted.
		cancelled = true;
		if (task != null) {
			task.cancel(mayInterrupt);
		}
	}

	/**
	 * Starts the update of the search's categories from the API (CategoryUpdateService); the
	 * listeners hear of its progress. loadAll loads every changed object, not only the first ones.
	 */
	public void updateCategories(boolean loadAll, ApiClient.FavoriteListener[] listeners) {
		// The receiver gets a handler on the main looper, so its reports are posted to the main
		// thread.
		CategoryUpdateReceiver receiver = new CategoryUpdateReceiver(new Handler(Looper.getMainLooper()), listeners);
		activity.startService(CategoryUpdateService.createIntent(activity, searchOptions.getCategories(),
				searchOptions.getTreeType(), getFilenameExtension(), null, loadAll, receiver));
	}

	/**
	 * Category files are kept per content language, e.g. "oids-1234-de".
	 */
	static String getFilenameExtension() {
		// The language is read on every call, so files saved under another content language are
		// not found by loadCategory.
		return "-" + AppSettings.getAppConfig().getContentLanguage();
	}

	private void deliver(List<TourOrPoi> result) {
		// A cancelled task returns before touching the container, the loading state or the
		// callback.
		if (cancelled) {
			return;
		}
		// The container is always cleared first, so each delivery replaces its contents rather
		// than appending to them.
		container.clearElements();
		if (result != null) {
			container.setOfflineSet(ApiClient.getInstance(activity).getOfflineIds());
			container.addAll(result);
		}
		activity.onLoadingChanged(false);
		if (callback != null) {
			callback.onUpdateFinished(container);
		}
	}

	private List<TourOrPoi> load(boolean forceRefresh) {
		ApiClient apiClient = ApiClient.getInstance(activity);
		List<TourOrPoi> result = new ArrayList<TourOrPoi>();
		// Null categories become an empty array, so the CATEGORY, FAVORITES and OBJECT_ID_LIST
		// modes then yield nothing. A null mode counts as CATEGORY.
		String[] categories = searchOptions.getCategories() != null ? searchOptions.getCategories() : new String[0];
		SearchOptions.SearchMode mode = searchOptions.getMode() != null ? searchOptions.getMode() : SearchOptions.SearchMode.CATEGORY;
		switch (mode) {
			case CATEGORY:
				for (String categoryId : expandWholeTree(categories)) {
					result.addAll(loadCategory(categoryId));
				}
				break;
			case FAVORITES:
			case TRACKS:
				List<BasketEntry> baskets = new ArrayList<BasketEntry>();
				// TRACKS ignores the categories and reads only the MYTRACKS basket. FAVORITES
				// treats each category string as a basket id, e.g. {"a","b"} reads baskets a and
				// b.
				for (String basket : mode == SearchOptions.SearchMode.TRACKS ? new String[]{BasketType.MYTRACKS.getId()} : categories) {
					baskets.add(new BasketEntry(basket));
				}
				// the repository's contents: the own tours basket is the routes, tracks and tours
				Set<String> ids = new HashSet<String>();
				// The HashSet merges ids, so an object that sits in two baskets is requested only
				// once.
				for (Set<String> basketIds : BasketManager.getRepository(activity).getBasketContents(baskets).values()) {
					ids.addAll(basketIds);
				}
				for (TourOrPoi tourOrPoi : apiClient.getTourOrPois(ids, forceRefresh)) {
					result.add(tourOrPoi);
				}
				break;
			case OBJECT_ID_LIST:
				// Here the category strings are object ids. The set drops duplicates, e.g.
				// {"7","7","9"} asks for two objects.
				result.addAll(apiClient.getFavoritesFor(new HashSet<String>(Arrays.asList(categories)), forceRefresh));
				break;
			case COMMENTS:
				result.addAll(ContentManager.getInstance(activity).getComments(true));
				break;
		}
		// with regions chosen, only the objects in one of them
		if (searchOptions.hasRegion()) {
			// The region string is split on commas and matched exactly. For example, "12,34" keeps
			// objects whose region ids include "12" or "34".
			List<String> regions = Arrays.asList(searchOptions.getRegion().split(","));
			for (Iterator<TourOrPoi> iterator = result.iterator(); iterator.hasNext(); ) {
				TourOrPoi tourOrPoi = iterator.next();
				// Once any region is chosen, objects without region ids are always dropped.
				if (!tourOrPoi.hasRegionIds() || Collections.disjoint(regions, tourOrPoi.getRegionIds())) {
					iterator.remove();
				}
			}
		}
		return result;
	}

	/**
	 * The single id "0" means the whole tree of the search: its leaf categories, whose files
	 * CategoryUpdateService keeps (as it expands "0" too); without leaves it stays "0".
	 */
	private String[] expandWholeTree(String[] categories) {
		// Input passes through unchanged when there are several ids, an empty array, a single id
		// other than "0", or no tree type.
		if (categories.length != 1 || !categories[0].equals("0") || searchOptions.getTreeType() == null) {
			return categories;
		}
		CategoryItem root = ContentManager.getInstance(activity).getCategoryItem(searchOptions.getTreeType());
		List<CategoryItem> leaves = root != null ? CategoryItem.getLeaves(root) : null;
		if (leaves == null || leaves.isEmpty()) {
			return categories;
		}
		// The leaf order from getLeaves is kept, so categories load, and their objects are
		// appended, in that order.
		String[] ids = new String[leaves.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = leaves.get(i).getId();
		}
		return ids;
	}

	/**
	 * The cached objects of a category: the category file kept up to date by
	 * CategoryUpdateService, else the one bundled in the API cache; empty when there is none. Top
	 * tip categories are kept by TopTipDetailCacher, under their cache key alone.
	 */
	private List<TourOrPoi> loadCategory(String categoryId) {
		List<TourOrPoi> result = new ArrayList<TourOrPoi>();
		// The top tip tree uses the bare cache key. Every other tree adds the language extension
		// to the category file name, e.g. name + "-de".
		String fileName = searchOptions.getTreeType() == TreeType.TOPTIP ? PurchasesSync.getCacheKey(categoryId)
				: ApiClient.getCategoryFileName(categoryId) + getFilenameExtension();
		Gson gson = new GsonBuilder().registerTypeAdapter(TourOrPoi.class, new TourOrPoiTypeAdapter()).create();
		try {
			InputStream stream;
			try {
				// The app's private file is tried first. Any IOException, such as a missing file,
				// falls back to the API cache copy.
				stream = activity.openFileInput(fileName);
			} catch (IOException e) {
				stream = ApiCacheFacade.open(activity, fileName);
			}
			new JsonStreamer(gson).readInto(stream, TourOrPoi.class, null, false, false, result);
		} catch (IOException | RuntimeException e) {
			AppLog.error(getClass(), "category " + categoryId + " not cached: " + e);
		}
		return result;
	}
}
