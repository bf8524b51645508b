/*
 * Fills one list tab from the DetailListActivity's shared object container and keeps it in step
 * with that container. The sort mode comes from the fragment arguments and is fixed when the
 * adapter is created. onActivityCreated registers the fragment as a container listener before
 * loading the first copy of the elements. After that, every add, remove or filter callback
 * replaces the adapter's whole item list. createAdapter has to run before onActivityCreated,
 * because the callbacks use the adapter field it sets.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;

import com.zendelix.eggental.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import de.mirorix.activities.DetailListActivity;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.adapters.SelectableListAdapter;
import de.mirorix.adapters.TourOrPoiAdapter;
import de.mirorix.api.UpdateTask;
import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;

/**
 * One tab of a DetailListActivity: the objects of its container in the order named by the
 * argument "IDetailListFragment-tabType"; a tap opens an object's details, a long press in a
 * basket's list offers to move or remove it.
 */
public class TourOrPoiListFragment extends BaseListFragment<TourOrPoi> implements ContainerListener {

	public static final String TAB_TYPE = "IDetailListFragment-tabType";

	private TourOrPoiAdapter adapter;

	@Override
	protected SelectableListAdapter<TourOrPoi> createAdapter(final Context context) {
		// A missing argument falls back to ALPHABET; a name that SortMode does not know makes
		// valueOf throw IllegalArgumentException.
		ContainerListener.SortMode sortMode = ContainerListener.SortMode.valueOf(getArguments().getString(TAB_TYPE, ContainerListener.SortMode.ALPHABET.name()));
		// The fourth constructor flag is true only for the DISTANCE tab; the snow report flag
		// comes from the hosting activity's intent and defaults to false.
		adapter = new TourOrPoiAdapter(context, sortMode, true, sortMode == ContainerListener.SortMode.DISTANCE)
				.withSnowReport(getActivity().getIntent().getBooleanExtra("snowreport", false));
		return adapter;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText(getString(R.string.Diese_Liste_ist_leer));
		DetailListActivity activity = (DetailListActivity) getActivity();
		// Registering before the first fill means container changes made from here on reach this
		// tab.
		activity.getObjectContainer().addListener(this);
		// The adapter gets its own copy of the container's elements, so later changes to the
		// container's set do not alter the shown list until a callback arrives.
		adapter.replaceItems(new ArrayList<>(activity.getObjectContainer().getElements()));
		// a tab shown later is narrowed by the kept filters like the tabs of the last load
		if (activity instanceof UpdateTask.UpdateCallback) {
			((UpdateTask.UpdateCallback) activity).onUpdateFinished(activity.getObjectContainer());
		}
	}

	@Override
	public void onItemClick(final TourOrPoi poi) {
		// Opens the details for the tapped object in both plain and tabbed list activities.
		DetailsTabActivity.start(getActivity(), poi);
	}

	@Override
	public void onItemLongClick(final TourOrPoi poi) {
		// Only the tabbed activity offers basket actions; in any other host a long press does
		// nothing.
		if (getActivity() instanceof DetailListTabActivity) {
			((DetailListTabActivity) getActivity()).offerBasketActions(poi);
		}
	}

	@Override
	public void onClear() {
		adapter.clearItems();
	}

	@Override
	public void onItemRemoved(Set<TourOrPoi> elements, TourOrPoi removed) {
		// The removed element is ignored; the tab shows a copy of the remaining set, sorted by the
		// adapter's mode.
		adapter.replaceItems(new ArrayList<>(elements));
	}

	@Override
	public void onItemsRemoved(Set<TourOrPoi> elements, Collection<TourOrPoi> removed) {
		adapter.replaceItems(new ArrayList<>(elements));
	}

	@Override
	public void onFilterResult(Collection<TourOrPoi> filterResult) {
		// Shows only the objects that passed the filter, not the whole container.
		adapter.replaceItems(new ArrayList<>(filterResult));
	}

	@Override
	public void onItemsAdded(Set<TourOrPoi> elements, List<TourOrPoi> added) {
		adapter.replaceItems(new ArrayList<>(elements));
	}

	/**
	 * Category loads don't change this list, so the callback is empty.
	 */
	@Override
	public void onCategoryObjectsLoaded(List<Category> categories, TreeType categoryType) {
	}
}
