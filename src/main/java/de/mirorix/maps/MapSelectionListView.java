/*
 * An ExpandableListView that attaches a MapSelectionAdapter to itself on construction and keeps a
 * snapshot of one group's selection. updateSelection records the group's layer type and the set of
 * its selected child layers. hasSelectionChanged later compares a group against that snapshot, so
 * the two calls work as a pair.
 */
package de.mirorix.maps;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.zendelix.framework.util.DisplayUtils;

import java.util.HashSet;
import java.util.Set;

public class MapSelectionListView extends ExpandableListView {

    /**
     * Null means no snapshot, which makes hasSelectionChanged report a change for any group.
     */
    private MapLayer  selectedGroupType;
    /**
     * Map layers of the children that were selected when the snapshot was taken.
     */
    private Set<MapLayer> selectedLayers;

    public MapSelectionListView (Context context) {
        this(context, null, 0);
    }

    public MapSelectionListView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The adapter registers itself as group and child click listener on this view, so it must
        // be created after super.
        MapSelectionAdapter ladapter = new MapSelectionAdapter(context, this);
        setCacheColorHint(ContextCompat.getColor(context, android.R.color.transparent));
        setAdapter(ladapter);

        // Removing the default indicator leaves the adapter's arrow button as the only expand
        // control.
        setGroupIndicator(null);
        setPadding(getPaddingLeft(), DisplayUtils.dpToPxRounded(context, 15.0F), getRight(), getPaddingBottom());
    }

    /**
     * Remember the selection of the given group for later comparison
     */
    public void updateSelection(LayerGroup layerGroup) {
        if(layerGroup != null) {
            selectedGroupType = layerGroup.getMapLayer();
            selectedLayers = new HashSet<>();
            for(int i=0; i < layerGroup.childCount(); i++) {
                Layer layer = layerGroup.getChild(i);
                if(layer != null && layer.isSelected()) {
                    selectedLayers.add(layer.getMapLayer());
                }
            }

        }
        else {
            // selectedLayers is left as it was; it is not consulted while selectedGroupType is
            // null.
            selectedGroupType = null;
        }
    }

    /**
     * Determine whether the given group differs from the last time selected group
     */
    public boolean hasSelectionChanged(LayerGroup layerGroup) {
        // A different group type always counts as a change; layerGroup is not dereferenced when no
        // snapshot exists, so null is tolerated only then.
        if(selectedGroupType == null || layerGroup.getMapLayer() != selectedGroupType) {
            return true;
        }
        else {
            // same group
            // check if any layer changed
            for(int i=0; i < layerGroup.childCount(); i++) {
                Layer layer = layerGroup.getChild(i);
                // The avalanche report layer is left out of the comparison, so toggling only that
                // layer reports no change.
                if(layer != null && layer.getMapLayer() != MapLayer.DUMMY_AVALANCHE_REPORT_LAYER) {
                    boolean wasSelected = selectedLayers.contains(layer.getMapLayer());
                    // Either direction counts, e.g. snapshot {A} with A now unselected, or A now
                    // selected but absent from the snapshot.
                    if(layer.isSelected() && !wasSelected || !layer.isSelected() && wasSelected) {
                        // layer has changed
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
