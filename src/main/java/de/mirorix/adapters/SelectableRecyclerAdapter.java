/*
 * RecyclerView counterpart of the list adapter. It keeps items and a selected set, and each
 * ViewHolder wraps a ListItemView made by the subclass's createItemView. onCreateViewHolder and
 * onBindViewHolder delegate to createSelectableViewHolder and bindViewHolder. bindViewHolder sets
 * selection visibility and check state, calls bind, and wires click and long-click handlers that
 * report through SelectionListener. Mode switches, item replacement and removal, selectAll and
 * each toggle clear or adjust the selection and then refresh every row with notifyDataSetChanged.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SelectableRecyclerAdapter<T> extends RecyclerView.Adapter {

  private SelectionListener<T> listener;
  private boolean selectionMode;
  private Context context;
  private ArrayList<T> items;
  private HashSet<T> selectedItems;

  protected SelectableRecyclerAdapter(Context context) {
    this.context = context;

    this.items = new ArrayList<>();
    this.selectedItems = new HashSet<>();
  }

  public void setSelectionMode(boolean selectionMode) {
    this.selectionMode = selectionMode;

    selectedItems.clear();
    notifyDataSetChanged();
  }

  public void setListener(final SelectionListener<T> listener) {
    this.listener = listener;
  }

  public List<T> getItems() {
    return this.items;
  }

  /**
   * Unlike the list adapter, this takes items without an acceptance filter. The list object itself
   * is kept, so references from getItems stay valid.
   */
  public void setItems(final Collection<? extends T> items) {
    this.items.clear();

    this.items.addAll(items);

    this.selectedItems.clear();
    notifyDataSetChanged();
  }

  public void removeItems(final Collection<T> items) {
    // removeAll drops every equal occurrence. The same items also leave the selection, so removed
    // items do not stay selected.
    this.items.removeAll(items);
    this.selectedItems.removeAll(items);
    notifyDataSetChanged();
  }

  public Set<T> getSelectedItems() {
    return selectedItems;
  }

  public boolean hasSelection() {
    return !selectedItems.isEmpty();
  }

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

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    return createSelectableViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The raw cast holds because every holder comes from createSelectableViewHolder, whose return
    // type is SelectableViewHolder.
    bindViewHolder((SelectableViewHolder) holder, position);
  }

  public SelectableViewHolder<T> createSelectableViewHolder(ViewGroup parent, int viewType) {
    return new SelectableViewHolder<T>(createItemView(context, parent, viewType));
  }

  public void bindViewHolder(final SelectableViewHolder<T> holder, final int position) {
    final T item = items.get(position);

    ListItemView<T> listItem = holder.getItemView();

    listItem.setSelectionVisible(selectionMode, isSelectable(item));
    listItem.setChecked(item, selectedItems.contains(item));

    listItem.bind(item, position);

    // In normal mode every row reports clicks. In selection mode, rows without a checkbox or with
    // a non-selectable item are made unclickable.
    if (!selectionMode || listItem.hasCheckBox() && isSelectable(item)) {
      listItem.getLayoutHolder().getView().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (selectionMode) {
            final boolean selected = !selectedItems.contains(item);
            if (selected)
              selectedItems.add(item);
            else
              selectedItems.remove(item);

            // Refreshing all rows after a toggle redraws the checkbox. The set already holds the
            // new state when onItemSelected runs.
            notifyDataSetChanged();

            if (listener != null)
              listener.onItemSelected(item, selected);
          } else {
            if (listener != null)
              listener.onItemClick(item);
          }
        }
      });
    } else {
      listItem.getLayoutHolder().getView().setClickable(false);
    }

    if (!selectionMode) {
      listItem.getLayoutHolder().getView().setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (listener != null)
            listener.onItemLongClick(item);
          // Returning true consumes the long press, so no click follows it.
          return true;
        }
      });
    } else {
      listItem.getLayoutHolder().getView().setLongClickable(false);
    }

  }

  protected boolean isSelectable(final T item) {
    return true;
  }

  protected abstract ListItemView<T> createItemView(final Context context, final ViewGroup parent, final int viewType);

  protected static class SelectableViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Shares its name with RecyclerView.ViewHolder's own itemView field, which holds the root
     * view. Inside this class the private field hides that one and holds the wrapper instead.
     */
    private ListItemView<T> itemView;

    public SelectableViewHolder(final ListItemView<T> itemView) {
      super(itemView.getLayoutHolder().getView());

      this.itemView = itemView;
    }

    public ListItemView<T> getItemView() {
      return this.itemView;
    }
  }

  /**
   * onItemClick is called for a tap in normal mode, onItemSelected with the new state after a tap
   * in selection mode, and onItemLongClick for a long press in normal mode.
   */
  public interface SelectionListener<T> {

    public void onItemClick(final T item);

    public void onItemSelected(final T item, boolean selected);

    public void onItemLongClick(final T item);
  }
}
