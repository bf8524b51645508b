/*
 * Feeds an ExpandableListView of map groups and their layers from the MapManager singleton,
 * binding each row through two ListItemView holders. The adapter is also the list's group and
 * child click listener, registered in the constructor, and the click listener of each group's
 * expand button. Group and child clicks change the selection in the model and redraw the rows.
 * Expanding and collapsing happens through the button, whose tag carries the group position as a
 * string. Row texts, icons and highlights are rebuilt on every bind from the model's current
 * state.
 */
package de.mirorix.maps;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendelix.eggental.R;
import de.mirorix.adapters.ListItemView;
import de.mirorix.helpers.AppLog;

/**
 * Adapter used by {@link de.mirorix.maps.MapSelectionListView}.
 */
public class MapSelectionAdapter extends BaseExpandableListAdapter implements
        OnClickListener,
        OnChildClickListener,
        OnGroupClickListener {

    /**
     * Used by the view holders to build row layouts.
     */
    private Context             context;
    /**
     * The list this adapter serves; the click handlers expand, collapse and redraw it directly.
     */
    private MapSelectionListView listView;
    /**
     * Source of all groups, layers and selection state; counts and items are read from it on every
     * call, nothing is cached here.
     */
    private MapManager          model;

    /**
     * Create map selection adapter
     */
    public MapSelectionAdapter (Context context, MapSelectionListView listView) {
        this.context = context;
        this.listView = listView;
        // Registering here means the adapter receives group and child clicks from the moment it
        // exists, before the list calls setAdapter.
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        model = MapManager.getInstance();
    }

    @Override
    public Object getChild (int groupPosition, int childPosition) {
        // getChild and getChildrenCount both delegate to the group at the position, so positions
        // must be valid for the model's current contents.
        return model.getGroup(groupPosition).getChild(childPosition);
    }

    @Override
    public long getChildId (int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView (int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // Reuses the holder attached to a recycled row; when none is found, a new holder is built
        // and the view from tagView(0) becomes the row that is returned.
        ChildViewHolder holder = (ChildViewHolder) ListItemView.getHolder(convertView, 0);
        if (holder == null) {
            holder = new ChildViewHolder(context, parent);
            convertView = holder.tagView(0);
        }

        final LayerGroup group = model.getGroup(groupPosition);
        // The parent group is passed along because a child only shows as selected when its group
        // is selected too.
        holder.bindChild(group, group.getChild(childPosition), childPosition);
        return convertView;
    }

    @Override
    public int getChildrenCount (int groupPosition) {
        return model.getGroup(groupPosition).childCount();
    }

    @Override
    public Object getGroup (int groupPosition) {
        return model.getGroup(groupPosition);
    }

    @Override
    public int getGroupCount () {
        return model.getGroupCount();
    }

    @Override
    public long getGroupId (int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView (int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // Same recycling scheme as child rows; the adapter itself is handed in so clicks on the
        // expand button come back to onClick.
        GroupViewHolder holder = (GroupViewHolder) ListItemView.getHolder(convertView, 0);
        if (holder == null) {
            holder = new GroupViewHolder(context, parent, this);
            convertView = holder.tagView(0);
        }
        holder.bindGroup(model.getGroup(groupPosition), groupPosition, isExpanded);
        return convertView;
    }

    @Override
    public boolean hasStableIds () {
        return true;
    }

    @Override
    public boolean isChildSelectable (int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick (View button) {
        AppLog.error(getClass(), " " + button.getTag());
        // The tag is the group position written as a string in GroupViewHolder.bind, e.g. "2"
        // parses to group 2; a button without such a tag would make the cast or parseInt fail.
        int group = Integer.parseInt((String) button.getTag());
        // The arrow images set here must match those in bindGroup, which picks them again from the
        // expanded state on the next bind.
        if (listView.isGroupExpanded(group)) {
            listView.collapseGroup(group);
            ((ImageView) button).setImageResource(R.drawable.pfeil_ausklappen);
        } else {
            listView.expandGroup(group);
            ((ImageView) button).setImageResource(R.drawable.pfeil_einklappen);
        }
    }

    @Override
    public boolean onGroupClick (ExpandableListView parent, View view, int groupPosition, long id) {
        AppLog.error(getClass(), "Group Selected");
        // Returning true consumes the click, so tapping a group row selects it without the list's
        // default expand or collapse; invalidateViews rebinds the visible rows so highlights
        // follow the new selection.
        model.selectGroup(groupPosition);
        listView.invalidateViews();
        return true;
    }

    @Override
    public boolean onChildClick (ExpandableListView parent, View view, int groupPosition,
            int childPosition, long id) {
        // The model records the child selection; the redraw then refreshes icon tint and
        // background of every visible row.
        model.selectChild(groupPosition, childPosition);
        listView.invalidateViews();
        return true;
    }

    /**
     * Binds a group row: title, a subtitle that depends on whether the group has layers, the
     * expand button, and a preview icon highlighted when the group is selected.
     */
    private class GroupViewHolder extends ListItemView<LayerGroup> {

        private TextView         titleView         = (TextView) getLayoutHolder().findView(
                                                           R.id.mapSelectionTextView);
        private TextView         subtitleView      = (TextView) getLayoutHolder().findView(
                                                           R.id.mapSelectionTextView2);
        private ImageView        previewImage      = (ImageView) getLayoutHolder().findView(
                                                           R.id.mapSelectionPreviewImage);
        private ImageView        expandButton      = (ImageView) getLayoutHolder().findView(
                                                           R.id.mapSelectionButton);
        private OnClickListener  clickListener;

        /**
         * Create new group view holder
         */
        public GroupViewHolder (Context context, ViewGroup parent, OnClickListener clickListener) {
            super(R.layout.map_selection_group_layout, context, parent);
            this.clickListener = clickListener;
        }

        @Override
        public void bind (LayerGroup item, int position) {
            // A group without layers hides the expand button with INVISIBLE, which keeps its space
            // in the layout, and shows the Grundkarte subtitle instead of the one for additional
            // layers.
            if (item.childCount() == 0) {
                expandButton.setVisibility(View.INVISIBLE);
                subtitleView.setText(R.string.Grundkarte);
            } else {
                expandButton.setVisibility(View.VISIBLE);
                subtitleView.setText(R.string.Grundkarte_und_zusaetzliche_Ebenen);
            }

            titleView.setText(item.getTitle());

            expandButton.setOnClickListener(clickListener);
            // The position is stored for onClick; since holders are reused, rewriting it on every
            // bind keeps the tag pointing at the group now shown.
            expandButton.setTag(Integer.toString(position));

            previewImage.setImageResource(groupIcon(item));
            // Selected groups get a white icon on the selection background, others a gray icon on
            // a transparent background.
            setTintColor(previewImage, item.isSelected() ? R.color.oa_white
                    : R.color.oa_map_icon_gray);
            previewImage.setBackgroundResource(item.isSelected() ? R.drawable.map_selection_background
                    : R.color.oa_transparent);
        }

        /**
         * Use this rather than bind alone, because bind does not set the arrow image and a reused
         * row would keep the previous group's arrow.
         */
        public void bindGroup (LayerGroup item, int position, boolean isExpanded) {
            bind(item, position);
            if (isExpanded) {
                expandButton.setImageResource(R.drawable.pfeil_einklappen);
            } else {
                expandButton.setImageResource(R.drawable.pfeil_ausklappen);
            }
        }

        /**
         * Maps the group's layer to its preview drawable; both Zendelix layers share one icon, as
         * do both OSM ones, and unlisted layers fall back to map_default. getMapLayer must not
         * return null, since switching on a null enum throws NullPointerException.
         */
        private int groupIcon (LayerGroup item) {
            int icon = R.drawable.map_zendelix;
            MapLayer layer = item.getMapLayer();
            switch (layer) {
            case ZENDELIX_SUMMER:
                icon = R.drawable.map_zendelix;
                break;
            case ZENDELIX_WINTER:
                icon = R.drawable.map_zendelix;
                break;
            case MIRORIX_OSM:
                icon = R.drawable.map_osm;
                break;
            case MIRORIX_OSM_WINTER:
                icon = R.drawable.map_osm;
                break;
            case GOOGLE:
                icon = R.drawable.map_google;
                break;
            case GOOGLE_TERRAIN:
                icon = R.drawable.map_google_terrain;
                break;
            case GOOGLE_SATELLITE:
                icon = R.drawable.map_google_satellite;
                break;
            case SWISSTOPO:
                icon = R.drawable.map_swiss_topo;
                break;
            default:
                icon = R.drawable.map_default;
            }
            return icon;
        }
    }

    /**
     * Binds a layer row; bind sets only the two texts, and bindChild adds the icon and its
     * highlighting.
     */
    private class ChildViewHolder extends ListItemView<Layer> {

        private TextView  titleView     = (TextView) getLayoutHolder().findView(R.id.mapSelectionTextView);
        private TextView  subtitleView  = (TextView) getLayoutHolder().findView(R.id.mapSelectionTextView2);
        private ImageView previewImage  = (ImageView) getLayoutHolder()
                                                .findView(R.id.mapSelectionPreviewImage);

        /**
         * Create new child view holder
         */
        public ChildViewHolder (Context context, ViewGroup parent) {
            super(R.layout.map_selection_child_layout, context, parent);
        }

        @Override
        public void bind (Layer item, int position) {
            titleView.setText(item.getTitle());
            subtitleView.setText(item.getSubtitle());
        }

        public void bindChild (LayerGroup parent, Layer item, int position) {
            bind(item, position);
            // Example: a selected layer inside an unselected group stays gray on a transparent
            // background.
            boolean selected = parent.isSelected() && item.isSelected();
            previewImage.setImageResource(layerIcon(item));
            setTintColor(previewImage,
                    selected ? R.color.oa_white : R.color.oa_map_icon_gray);
            previewImage.setBackgroundResource(selected ? R.drawable.map_selection_child_background
                    : R.color.oa_transparent);
        }

        /**
         * Layers without a case keep map_default; several layer pairs share one icon through
         * fall-through cases.
         */
        private int layerIcon (Layer item) {
            int icon = R.drawable.map_default;
            MapLayer layer = item.getMapLayer();
            switch (layer) {
                case MIRORIX_OSM:
                case MIRORIX_OSM_WINTER:
                    icon = R.drawable.map_osm;
                    break;
                case OSM_CYCLE_WAYS_LAYER:
                case OA_CYCLE_WAYS_LAYER:
                    icon = R.drawable.map_bike;
                    break;
                case OA_LONG_DISTANCE_CYCLE_WAYS_LAYER:
                    icon = R.drawable.map_long_distance_bike;
                    break;
                case OA_MTB_LAYER:
                    icon = R.drawable.map_mtb;
                    break;
                case OA_HORSEBACK_RIDING_LAYER:
                    icon = R.drawable.map_horse_riding;
                    break;
                case OA_HIKING_WAYS_LAYER:
                case OSM_HIKING_WAYS_LAYER:
                    icon = R.drawable.map_hike;
                    break;
                case OA_LONG_DISTANCE_HIKING_WAYS_LAYER:
                    icon = R.drawable.map_long_distance_hike;
                    break;
                case OA_GRADIENT_DEGREES_LAYER:
                    icon = R.drawable.map_slope;
                    break;
                case OA_SKIRESORTS_LAYER:
                case OSM_SKIRESORTS_LAYER:
                    icon = R.drawable.map_wintersports;
                    break;
                case OSM_FREERIDE_LAYER:
                    icon = R.drawable.map_skitouring;
                    break;
                case TOPO_LAYER:
                    icon = R.drawable.map_topo;
                    break;
                case DUMMY_AVALANCHE_REPORT_LAYER:
                    icon = R.drawable.map_avalanche_report;
                    break;
                default:
                    break;
            }
            return icon;
        }
    }
}
