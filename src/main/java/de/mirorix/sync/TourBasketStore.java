/*
 * Keeps locally created tours as string sets in the preferences named MY_TOURS_PREFERENCES. One
 * key holds the set of all local tour ids. Each tour is stored under its own key, built from its
 * id, as a set of entries made of a one-letter tag followed by a value. The basket loaders return
 * the stored tours whose ids ContentManager also lists as favorites of that basket.
 */
package de.mirorix.sync;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;
import de.mirorix.api.ContentManager;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Ooi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TourBasketStore extends BasePreferences {

	private ContentManager basketStore;

	public TourBasketStore(Context appContext) {
		super(appContext, "MY_TOURS_PREFERENCES");
		basketStore = ContentManager.getInstance(appContext);
	}

	public List<IdentifiableSyncItem> getMyRoutes() {
		return loadBasket(BasketType.MYROUTES);
	}

	public List<IdentifiableSyncItem> getMyTracks() {
		return loadBasket(BasketType.MYTRACKS);
	}

	private List<IdentifiableSyncItem> loadBasket(BasketType basketType) {
		Set<String> basketIds = basketStore.getFavoriteIds(basketType.getId());
		List<IdentifiableSyncItem> items = new ArrayList<IdentifiableSyncItem>();
		// Walks the stored tour ids, not the basket ids, so a basket id with no stored tour is
		// left out. The result follows the set's iteration order.
		for (String tourId : getTourIds()) {
			if (basketIds.contains(tourId)) {
				IdentifiableSyncItem item = loadTour(tourId);
				if (item != null) {
					items.add(item);
				}
			}
		}
		return items;
	}

	public Set<String> getTourIds() {
		return getStringSet(KEY_TOUR_IDS, new HashSet<String>());
	}

	public IdentifiableSyncItem loadTour(String localId) {
		// Passes null as the default, so an id with nothing stored yields null from parseTour.
		Set<String> tourSet = getStringSet(format(KEY_TOUR_DEFINITION, localId), null);
		return parseTour(localId, tourSet);
	}

	public String saveTour(IdentifiableSyncItem item) {
		String localId;
		// Reusing an existing local id makes a second save overwrite the same definition key.
		if (item.hasLocalId()) {
			localId = item.getLocalId();
		} else {
			localId = Ooi.createNewId();
		}

		Set<String> ids = getTourIds();
		ids.add(localId);
		saveTourIds(ids);

		item.setLocalId(localId);
		return updateTour(item);
	}

	public String updateTour(IdentifiableSyncItem item) {
		putStringSet(format(KEY_TOUR_DEFINITION, item.getLocalId()), toDefinitionSet(item));
		return item.getLocalId();
	}

	public boolean deleteTour(String localId) {
		removeTour(localId);
		Set<String> ids = getTourIds();
		boolean success = ids.remove(localId);
		saveTourIds(ids);
		return success;
	}

	private static IdentifiableSyncItem parseTour(String localId, Set<String> definition) {
		IdentifiableSyncItem t = null;
		if (definition != null) {
			t = new IdentifiableSyncItem();
			t.setLocalId(localId);
			String value;
			for (String part : definition) {
				value = part.substring(1);
				// The first character picks the field, and any other tag is ignored; for example
				// "bMy walk" sets the title "My walk".
				switch (part.charAt(0)) {
				case 'a':
					t.setWebId(value);
					break;
				case 'b':
					t.setTitle(value);
					break;
				case 'c':
					t.setSyncState(value);
					break;
				}
			}
		}
		return t;
	}

	private static Set<String> toDefinitionSet(IdentifiableSyncItem t) {
		Set<String> definition = new HashSet<String>();
		// Java concatenation turns a null field into the text "null" after its tag.
		definition.add("a" + t.getWebId());
		definition.add("b" + t.getTitle());
		definition.add("c" + t.getSyncState());
		return definition;
	}

	private void saveTourIds(Set<String> ids) {
		putStringSet(KEY_TOUR_IDS, ids);
	}

	private void removeTour(String localId) {
		putStringSet(format(KEY_TOUR_DEFINITION, localId), null);
	}

	private static final String KEY_TOUR_IDS = "tour_ids";
	/**
	 * %s is filled with the local id, giving one key per tour.
	 */
	private static final String KEY_TOUR_DEFINITION = "tour_definition_%s";

}
