/*
 * ListView adapter that holds items and a set of selected items and switches between a normal mode
 * and a selection mode. getView recycles rows through ListItemView tags, shows or hides the
 * selection area and binds the item. It then wires click handlers that either report the click or
 * toggle the item's selection, and both go to the optional SelectionListener. Changes to the
 * items, the selection or the mode all end in notifyDataSetChanged, so the rows redraw.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SelectableListAdapter<T> extends BaseAdapter {

	private Context context;
	private ArrayList<T> items;
	/**
	 * A HashSet, so selection depends on T's equals and hashCode.
	 */
	private Set<T> selectedItems;
	private boolean selectionMode;
	private SelectableRecyclerAdapter.SelectionListener<T> listener;

	protected SelectableListAdapter(final Context context) {
		this.context = context;

		this.items = new ArrayList<>();
		this.selectedItems = new HashSet<>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		return getItemAt(position);
	}

	public T getItemAt(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Ids are positions, so they shift whenever items are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View itemView = convertView;

		int type = getItemViewType(position);

		ListItemView<T> listItem = ListItemView.getHolder(itemView, type);
		if (listItem == null) {
			listItem = createItemView(this.context, parent, type);
			itemView = listItem.tagView(type);
		}

		final T item = getItemAt(position);

		// Selection state is applied before bind, so a subclass's bind can still adjust the
		// checkbox or the layout.
		listItem.setSelectionVisible(selectionMode, isSelectable(item));
		listItem.setChecked(item, selectedItems.contains(item));

		listItem.bind(item, position);

		// In normal mode every row is clickable. In selection mode a row is clickable only if it
		// has a checkbox and its item is selectable. Listeners are set on every bind because each
		// one captures the current item.
		if (!selectionMode || listItem.hasCheckBox() && isSelectable(item)) {
			listItem.getLayoutHolder().getView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (selectionMode) {
						// The set is updated before the listener is told, so getSelectedItems
						// already shows the new state when onItemSelected runs.
						final boolean selected = !selectedItems.contains(item);
						if (selected) selectedItems.add(item);
						else selectedItems.remove(item);

						notifyDataSetChanged();

						if (listener != null) listener.onItemSelected(item, selected);
					} else {
						if (listener != null) listener.onItemClick(item);
					}
				}
			});
		} else {
			listItem.getLayoutHolder().getView().setClickable(false);
		}

		if (!selectionMode) {
			listItem.getLayoutHolder().getView().setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					if (listener != null) listener.onItemLongClick(item);
					// Returning true consumes the long press, so no ordinary click follows it.
					return true;
				}
			});
		} else {
			listItem.getLayoutHolder().getView().setLongClickable(false);
		}

		return itemView;
	}

	protected abstract ListItemView<T> createItemView(final Context context, final ViewGroup parent, final int viewType);

	protected boolean isSelectable(final T item) {
		return true;
	}

	/**
	 * Items not accepted are left out by setItems.
	 */
	protected boolean isAccepted(final T item) {
		return true;
	}

	public void setSelectionMode(final boolean selectionMode) {
		this.selectionMode = selectionMode;

		// Switching mode in either direction drops the current selection.
		selectedItems.clear();
		notifyDataSetChanged();
	}

	public void setListener(final SelectableRecyclerAdapter.SelectionListener<T> listener) {
		this.listener = listener;
	}

	protected List<T> getItems() {
		return this.items;
	}

	public void setItems(final Collection<T> items) {
		// Refills the existing list in place, so references obtained from getItems stay valid. The
		// selection is cleared because the old items may be gone.
		this.items.clear();

		for (final T item : items) {
			if (isAccepted(item)) this.items.add(item);
		}

		this.selectedItems.clear();
		notifyDataSetChanged();
	}

	public Set<T> getSelectedItems() {
		return selectedItems;
	}

	public boolean hasSelection() {
		return !selectedItems.isEmpty();
	}

	/**
	 * Only selectable items count, so an empty list, or one with no selectable items, reports
	 * true.
	 */
	public boolean isAllSelected() {
		for (T item : getItems()) {
			if (isSelectable(item) && !selectedItems.contains(item))
				return false;
		}
		return true;
	}

	public void selectAll(boolean selected) {
		selectedItems.clear();
		if (selected) {
			for (T item : getItems()) {
				if (isSelectable(item))
					selectedItems.add(item);
			}
		}

		notifyDataSetChanged();
	}
}
