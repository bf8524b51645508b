/*
 * Models a map layer holding child layers plus a map of paired layers. Each key layer, a child or
 * the group itself, pulls its partner along in selection, zoom range and tile sources. The
 * selection setters push changes to partners, and updateSelection applies fixed sync rules tied to
 * particular MapLayer values. getSelectedLayers and collectSources both run those rules and walk
 * the tree in the same order: the group, each selected child followed by its partner, then the
 * group's own partner.
 */
package de.mirorix.maps;

import de.mirorix.application.AppSettings;
import de.mirorix.application.FeatureFlags;
import de.mirorix.tilelist.TileListCache;
import de.mirorix.tilelist.TileOverlayFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayerGroup extends Layer {
    private ArrayList<Layer> children = new ArrayList<>();
    /**
     * Maps a key layer to the layer that follows its selection. There is one partner per key, so a
     * second addPair for the same key replaces the first.
     */
    private Map<Layer, Layer> pairedLayers = new HashMap<>();

    public LayerGroup(int id, int nameRes, MapLayer mapLayer, TileListCache cache) {
        super(id, nameRes, mapLayer, cache);
    }

    public Interval computeZoomRange() {
        // Starts from the group's own range and is widened by union with each selected child's
        // range and with each partner whose key is selected.
        Interval zoomRange = getZoomRange();

        for (Layer layer : children) {
            zoomRange = layer.isSelected() ? zoomRange.union(layer.getZoomRange()) : zoomRange;
        }

        for (Map.Entry<Layer, Layer> e : pairedLayers.entrySet()) {
            zoomRange = e.getKey().isSelected() ? zoomRange.union(e.getValue().getZoomRange()) : zoomRange;
        }

        return zoomRange;
    }

    public void addChild(Layer child) {
        children.add(child);
    }

    public void addPair(Layer lhs, Layer rhs) {
        pairedLayers.put(lhs, rhs);
    }

    public int childCount() {
        return children.size();
    }

    public Layer getChild(int index) {
        return children.get(index);
    }

    public Layer findChild(MapLayer mapLayer) {
        Layer found = null;
        for (Layer layer : children) {
            // Compares by identity and returns the first match, or null when none matches.
            if (layer.getMapLayer() == mapLayer) {
                found = layer;
                break;
            }
        }
        return found;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Selecting or clearing the group applies the same value to its own partner.
        Layer paired = pairedLayers.get(this);
        if (paired != null) {
            paired.setSelected(selected);
        }
    }

    public void setChildSelected(int childIndex, boolean newValue) {
        Layer child = getChild(childIndex);
        child.setSelected(newValue);

        Layer paired = pairedLayers.get(child);
        if (paired != null) {
            paired.setSelected(newValue);
        }

        // The group ends up selected even when a child is being cleared, and through setSelected
        // this also selects the group's partner.
        setSelected(true);
    }

    @Override
    public boolean isAvailable() {
        return getMapLayer().isAvailable(AppSettings.getFlags());
    }

    public boolean hasDetailsInSelection() {
        // True if the group itself or any selected child is a detail layer; unselected children
        // don't count.
        boolean hasDetails = isDetailLayer();
        if (!hasDetails) {
            for (Layer layer : children) {
                if (layer.isSelected() && layer.isDetailLayer()) {
                    hasDetails = true;
                    break;
                }
            }
        }

        return hasDetails;
    }

    public boolean hasInfoInSelection() {
        boolean hasInfo = isInfoLayer();
        if (!hasInfo) {
            for (Layer layer : children) {
                if (layer.isSelected() && layer.isInfoLayer()) {
                    hasInfo = true;
                    break;
                }
            }
        }

        return hasInfo;
    }

    public ArrayList<Layer> getSelectedLayers(FeatureFlags flags) {
        ArrayList<Layer> selectedHere = new ArrayList<>();

        // An unsupported group yields an empty list, children included. Partners are added without
        // a support check.
        if (isSupported(flags)) {
            selectedHere.add(this);

            for (int i = 0; i < childCount(); ++i) {
                Layer child = getChild(i);
                if (child.isSelected() && child.isSupported(flags)) {
                    selectedHere.add(child);

                    Layer paired = pairedLayers.get(child);
                    if (paired != null) {
                        selectedHere.add(paired);
                    }
                }
            }

            Layer paired = pairedLayers.get(this);
            if (paired != null) {
                selectedHere.add(paired);
            }
        }

        // Runs after the list is built, so the returned list reflects the selection before the
        // rules were applied.
        updateSelection();

        return selectedHere;
    }

    /**
     * Enforces the selection rules for special layer combinations.
     */
    public void updateSelection() {
        // Ensure consistent state
        updateState();

        // Only the first selected child with this MapLayer is used: the group syncs with it, then
        // the child refreshes its state.
        Layer winterOverlay = findSelectedLayer(MapLayer.TOPO_LAYER);
        if (winterOverlay != null) {
            syncWith(winterOverlay);
            winterOverlay.updateState();
        }

        Layer firstIn5kLayer = findSelectedLayer(MapLayer.LIMES_LAYER_HISTORIC);
        if (firstIn5kLayer != null) {
            syncWith(firstIn5kLayer);
            firstIn5kLayer.updateState();
        }

        for (int i = 0; i < childCount(); ++i) {
            Layer child = getChild(i);
            child.updateState();
            MapLayer mapLayer = child.getMapLayer();

            // Here the direction is reversed: a selected OSM-type child syncs with the group,
            // after its own updateState.
            if (child.isSelected() && (mapLayer == MapLayer.MIRORIX_OSM || mapLayer == MapLayer.MIRORIX_OSM_WINTER)) {
                child.syncWith(this);
            }
        }
    }

    public List<TileOverlayFactory> collectSources() {
        // Runs first so the sources reflect the selection after the rules are applied.
        updateSelection();

        List<TileOverlayFactory> collectedSources = new ArrayList<>();

        // Null factories are skipped throughout; unlike getSelectedLayers, support flags are not
        // checked here.
        TileOverlayFactory source = getTileOverlayFactory();
        if (source != null) {
            collectedSources.add(source);
        }

        for (int i = 0; i < childCount(); ++i) {
            Layer child = getChild(i);
            if (child.isSelected()) {
                source = child.getTileOverlayFactory();
                if (source != null) {
                    collectedSources.add(source);
                }

                Layer paired = pairedLayers.get(child);
                if (paired != null) {
                    source = paired.getTileOverlayFactory();
                    if (source != null) {
                        collectedSources.add(source);
                    }
                }
            }
        }

        // The group's partner goes last, after all children and their partners.
        Layer paired = pairedLayers.get(this);
        if (paired != null) {
            source = paired.getTileOverlayFactory();
            if (source != null) {
                collectedSources.add(source);
            }
        }

        return collectedSources;
    }

    private Layer findSelectedLayer(MapLayer mapLayer) {
        Layer found = null;

        // Linear scan that returns null when no selected child has that MapLayer.
        for (int i = 0; i < childCount(); ++i) {
            Layer layer = getChild(i);
            if (layer.isSelected() && layer.getMapLayer() == mapLayer) {
                found = layer;
                break;
            }
        }

        return found;
    }
}
