/*
 * Lets the user edit a route plan's waypoints in a list. A tap selects an item, a long press
 * offers edit or delete, dragging reorders items or drops them on the trashcan, and the menu adds
 * a waypoint or clears the plan. The plan is fetched from RoutePlanCache by the tour id and
 * wrapped by DndListAdapter, which all display and edits go through. Each edit is marked in
 * ActivityResults, after which the adapter redraws and the menu is checked again.
 */
package de.mirorix.routing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;
import com.zendelix.framework.result.ActivityResults;

import de.mirorix.adapters.DndListAdapter;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.helpers.DragDropHighlighter;
import de.mirorix.views.DialogListeners;
import de.mirorix.views.DnDListView;

import java.util.Arrays;

/**
 * Shows the waypoints of one cached route plan as a drag-and-drop list and passes selection, edit
 * and clear requests to the hosting activity through RoutingCallback.
 */
public class BaseWaylistFragment extends BaseFragment {
    /**
     * Built once in onCreate from the plan found at that time; reloads, removals and moves all go
     * through it.
     */
    private DndListAdapter      adapter;
    private RoutingCallback     listener;
    /**
     * Must be non-null by the time the menu is prepared, the add item is picked or the list is
     * cleared, because those places read its waypoint count without a null check.
     */
    private RoutePlan           waylist;
    /**
     * Key into RoutePlanCache and the only value saved across recreation; it is also sent to the
     * host with every selection.
     */
    private String              tourId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not run, and the add and discard items
        // would not appear.
        setHasOptionsMenu(true);
        // The plan is looked up by tour id in RoutePlanCache, so after recreation only the id is
        // needed from the saved state. Without a "tour_id" the waylist stays null and the adapter
        // gets a null plan.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        // Must run after restoreState, otherwise the adapter is built before waylist is set.
        adapter = new DndListAdapter(getContext(), waylist);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the list and the trashcan are wired up in onViewCreated.
        return inflater.inflate(R.layout.fragment_tourplanning_waylist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreate, so the adapter given to the list already exists.
        initViews(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity has to implement RoutingCallback. Any other host fails here, at
            // attach time, instead of on the first list interaction.
            listener = (RoutingCallback) context;
        } catch (ClassCastException e) {
            // The exception is thrown again with the host's toString, so the message names the
            // activity that lacks the interface.
            throw new ClassCastException(context.toString() + " must implement IWaylistListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach so no callback reaches a detached activity. Every call through
        // listener checks for null for this reason.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes only the tour id; on restore, the plan itself is read again from RoutePlanCache.
        saveState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume because the cached plan can be changed by other screens while
        // this one is paused.
        refreshList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The add and discard items come from add_discard_menu, and whether discard is visible is
        // decided in onPrepareOptionsMenu.
        inflater.inflate(R.menu.add_discard_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when the menu has no such item, and that case is skipped.
        MenuItem discardItem = menu.findItem(R.id.discard_menu_parent_item);
        if (discardItem != null) {
            // Discard is offered only while the plan has at least one waypoint. invalidateMenu
            // re-runs this check after each change.
            discardItem.setVisible(waylist.getWaypointCount() > 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item this fragment does not handle returns false, so the host or another fragment can
        // handle it.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.add_menu_item:
                // Passing the current waypoint count as the index asks the host to create a new
                // waypoint after the last one.
                notifyItemSelected(waylist.getWaypointCount());
                break;
            case R.id.discard_menu_item:
                if (listener != null) {
                    // Only tells the host; nothing is removed from the plan here.
                    listener.onClear();
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * initViews finds the list and the trashcan through these two methods, so a subclass with
     * another layout can return other ids.
     */
    public int getListViewId() {
        return R.id.fragment_tourplanning_waylist_listview;
    }

    public int getTrashcanId() {
        return R.id.fragment_tourplanning_waylist_trashcan;
    }

    /**
     * Marks the activity result as changed only if there was something to clear, so clearing an
     * empty list is not reported as an edit.
     */
    public void clearWaylist() {
        if(waylist.getWaypointCount() > 0) {
            ActivityResults.markChanged(getActivity());
        }
        // The legs are cleared even when the plan is empty, and refreshList then reloads the
        // adapter from the changed plan.
        waylist.clearLegs();
        refreshList();
    }

    private void invalidateMenu() {
        // Can be reached from restoreState in onCreate, before the fragment is attached, when
        // there is no activity yet.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * The adapter reloads from the plan first. notifyDataSetChanged only redraws what the adapter
     * already holds.
     */
    private void refreshList() {
        adapter.reload();
        adapter.notifyDataSetChanged();
        invalidateMenu();
    }

    /**
     * Both the long-press delete option and dropping an item on the trashcan land here.
     */
    private void removeItem(int index) {
        // Unlike clearWaylist, every removal is marked as a change, whether it comes from the
        // dialog or from the trashcan.
        ActivityResults.markChanged(getActivity());
        adapter.removeItem(index);
        adapter.notifyDataSetChanged();
        invalidateMenu();
    }

    private void moveItem(int fromIndex, int toIndex) {
        // Every move counts as a change, even when fromIndex equals toIndex.
        ActivityResults.markChanged(getActivity());
        adapter.moveItem(fromIndex, toIndex);
        adapter.notifyDataSetChanged();
        invalidateMenu();
    }

    private void notifyItemSelected(int index) {
        if (listener != null) {
            // The tour id is sent along with the index, so the host knows which cached plan the
            // index belongs to.
            listener.onLegMessage(index, tourId);
        }
    }

    /**
     * The item order is fixed: index 0 is edit and index 1 is delete, as the result handler below
     * expects. Cancelling or pressing the negative button does nothing.
     */
    private void showItemOptions(final int index) {
        // index is final, so the result handler acts on the item that was long-pressed even though
        // the dialog answers later.
        showDialog(AlertDialogFragment.newBuilder()
                .setTitle(R.string.Optionen)
                .setItems(Arrays.asList(getString(R.string.Bearbeiten), getString(R.string.Loeschen)))
                .setNegativeButton(R.string.Abbrechen)
                .setCancelable(true),
            DialogListeners.wrap(new DialogResults.ResultHandler() {
                @Override
                public boolean onResult(int requestCode, DialogResults.ButtonAction buttonAction, Intent result) {
                    if (buttonAction == DialogResults.ButtonAction.ITEM_SELECTED) {
                        switch (DialogResults.getSelectedIndex(result)) {
                            case 0:
                                notifyItemSelected(index);
                                break;
                            case 1:
                                removeItem(index);
                                break;
                            default:
                                break;
                        }
                    }
                    // The result counts as consumed even when no item was picked.
                    return true;
                }
            })
        );
    }

    private void saveState(Bundle outState) {
        // Nothing is written when there is no tour id, so a restore from this bundle leaves the
        // waylist unset.
        if (tourId != null) {
            outState.putString("tour_id", tourId);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // The bundle must not be null, so when there is no saved state the fragment has to be
        // created with arguments. A bundle without "tour_id" leaves tourId and waylist unchanged.
        final String restoredTourId = savedInstanceState.getString("tour_id");
        if (restoredTourId != null) {
            tourId = restoredTourId;
            waylist = RoutePlanCache.getPlan(tourId);
            // The discard item's visibility depends on the plan, so the menu is checked again once
            // the plan is known.
            invalidateMenu();
        }
    }

    private void initViews(View view) {
        DnDListView listView = (DnDListView) view.findViewById(getListViewId());
        // A transparent cache color hint keeps the list from filling its background with a solid
        // colour while it scrolls.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(null);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is the waypoint index that is sent to the host.
                notifyItemSelected(position);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showItemOptions(position);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });

        View trashcanView = view.findViewById(getTrashcanId());
        // A new highlighter is created each time the view is created, so it is always tied to the
        // current trashcan view.
        DragDropHighlighter dragDropHighlighter = new DragDropHighlighter(trashcanView);
        dragDropHighlighter.addListener(new DragDropHighlighter.DropListener() {
            @Override
            public void onItemDropped(int index) {
                removeItem(index);
            }

            @Override
            public void onItemMoved(int fromIndex, int toIndex) {
                moveItem(fromIndex, toIndex);
            }
        });
        // The highlighter receives the list's drag positions so it can tell a drop on the trashcan
        // from a move within the list.
        listView.setDragPixelListener(dragDropHighlighter);
    }
}
