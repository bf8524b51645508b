/*
 * Keeps a reorderable list of route waypoints for a ListView that mirrors the waypoint order of a
 * RoutePlan. reload rebuilds the rows from the plan's waypoint vector and pads them with null
 * placeholder rows: there are always at least two rows, plus one trailing placeholder while there
 * is room. moveItem and removeItem change the plan and the rows at the same indices, so both must
 * stay aligned position for position. Each row shows a letter taken from its position, and then
 * either the waypoint's formatted address or a hint for an empty slot.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendelix.eggental.R;

import com.zendelix.framework.util.DisplayUtils;
import com.zendelix.geocoding.GeocodedPoint;

import de.mirorix.application.IconDisplayMode;
import de.mirorix.navigation.IconSizes;
import de.mirorix.routing.RoutePlan;

import java.util.ArrayList;
import java.util.Collection;

public class DndListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Entries may be null; a null entry is a placeholder slot with no waypoint.
     */
    private ArrayList<DndItem> items;
    private RoutePlan routeManager;

    public DndListAdapter(Context context, RoutePlan rm) {
        this.context = context;
        this.items = new ArrayList<DndItem>();
        this.routeManager = rm;

        this.reload();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // Reuses the holder tagged on a recycled view of this type; when there is none, a new
        // holder is built and its view is tagged for later reuse.
        ListItemView<DndItem> viewHolder = (ListItemView<DndItem>) ListItemView.getHolder(convertView, viewType);
        if (viewHolder == null) {
            viewHolder = new DndViewHolder(context, parent);
            convertView = viewHolder.tagView(viewType);
        }

        viewHolder.bind(items.get(position), position);

        return convertView;
    }

    public void setItems(Collection<DndItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void reload() {
        // Clears the rows and notifies; the waypoints added below are appended without another
        // notification.
        this.setItems(new ArrayList<DndItem>());
        for (GeocodedPoint route : routeManager.getWaypointVector()) {
            items.add(new DndItem(route));
        }

        // Padding examples: no waypoints gives [null, null]; one waypoint A gives [A, null]; three
        // give [A, B, C], and the placeholder call below then appends null.
        if (items.size() == 0) {
            items.add(null);
        }
        if (items.size() == 1) {
            items.add(null);
        }

        if (!hasPlaceholder()) {
            addPlaceholder();
        }
    }

    public void moveItem(int source, int target) {

        // Dropping onto the last slot while a placeholder exists inserts one position earlier, so
        // the placeholder stays at the end; e.g. with rows [A, B, null], moving A to 2 inserts it
        // at 1, giving [B, A, null].
        if (hasPlaceholder() && target == items.size() - 1) {
            routeManager.insertWaypoint(target - 1, routeManager.removeWaypoint(source));
            items.add(target - 1, items.remove(source));
        } else {
            routeManager.insertWaypoint(target, routeManager.removeWaypoint(source));
            items.add(target, items.remove(source));
        }
    }

    public void removeItem(int position) {
        // Removing a placeholder row touches neither the plan nor the list.
        if (items.get(position) != null) {
            routeManager.removeWaypoint(position);
            items.remove(position);
        }

        // Removing A from [A, null] leaves [null], so a second placeholder is added to keep two
        // rows.
        if (items.size() == 1) {
            addPlaceholder();
        }
    }

    private void addPlaceholder() {
        // A list with fewer than two rows always gets a placeholder. Otherwise one is added only
        // when none exists and the list has fewer than 26 rows, so 25 waypoints get a 26th slot
        // but 26 waypoints do not.
        if (items.size() < 2 || (items.size() < 26 && !hasPlaceholder())) {
            items.add(null);
        }
    }

    private boolean hasPlaceholder() {
        for (DndItem item : items) {
            if (item == null) {
                return true;
            }
        }
        return false;
    }

    private class DndViewHolder extends ListItemView<DndItem> {
        private TextView letterView;
        private TextView descView;
        private TextView hintView;
        private ImageView dragIndicator;

        public DndViewHolder(Context context, ViewGroup parent) {
            super(R.layout.dnd_list_item, context, parent);

            letterView = (TextView) getLayoutHolder().findView(R.id.dndItem_textViewLetter);
            descView = (TextView) getLayoutHolder().findView(R.id.dndItem_textViewDesc);
            hintView = (TextView) getLayoutHolder().findView(R.id.dndItem_textViewHint);
            dragIndicator = (ImageView) getLayoutHolder().findView(R.id.dndItem_dragIndicator);

            // In this icon display mode the letter cell is sized to the icon size minus 2 dp and
            // recoloured with the table colours.
            if (IconDisplayMode.getCurrent() == IconDisplayMode.ICONGRIDADAC) {
                int margin2dp = DisplayUtils.dpToPxRounded(getContext(), 2.0F);

                letterView.getLayoutParams().width = IconSizes.getIconSize(getContext()) - margin2dp;
                letterView.setBackgroundResource(R.color.table_color);
                letterView.setTextColor(getColor(R.color.table_text_color));
            }
        }
        
        @Override
        public void bind(DndItem item, int index) {
            // The letter comes from the position: 0 gives 'A' (code 65) and 25 gives 'Z'.
            letterView.setText(Character.toString((char) (index + 65)));

            // Waypoint rows show the address and the drag handle; placeholder rows show only the
            // hint.
            if (item != null) {
                hintView.setVisibility(View.GONE);
                dragIndicator.setVisibility(View.VISIBLE);
                descView.setVisibility(View.VISIBLE);

                descView.setText(getSettings().getAddressFormatter().format(item.getRoute()));
            } else {
                hintView.setVisibility(View.VISIBLE);
                dragIndicator.setVisibility(View.GONE);
                descView.setVisibility(View.GONE);
            }
        }
    }
}
