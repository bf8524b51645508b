/*
 * A process-wide singleton that builds the layer tree from the app's layer settings on first
 * access. It passes selection changes and listener registration on to the LayerCollection. When a
 * group is wanted but not selected or missing, it falls back to the first group, or to another
 * named group in the case of summer and winter. Callers read the current choice through
 * getLayerGroup, getLayers or getCurrentMapConfig.
 */
package de.mirorix.maps;

import java.util.ArrayList;
import java.util.List;

import de.mirorix.application.AppLayerSettings;
import de.mirorix.application.AppSettings;

/**
 * The app's layer tree (built once by MapLayerFactory) and the selection in it.
 */
public class MapManager {

	private static MapManager instance;

	private final LayerCollection layers;

	protected MapManager(LayerCollection layers) {
		this.layers = layers;
	}

	/**
	 * Synchronized so that two threads cannot build the layer tree twice.
	 */
	public static synchronized MapManager getInstance() {
		if (instance == null) {
			instance = new MapManager(MapLayerFactory.buildLayers(new AppLayerSettings()));
		}
		return instance;
	}

	public void addListener(LayerCollection.LayerListener listener) {
		layers.addListener(listener);
	}

	public void removeListener(LayerCollection.LayerListener listener) {
		layers.removeListener(listener);
	}

	public int getGroupCount() {
		return layers.getGroupCount();
	}

	public LayerGroup getGroup(int index) {
		return layers.getGroup(index);
	}

	public LayerGroup findGroup(MapLayer id) {
		return layers.getGroupById(id);
	}

	public void selectGroup(int index) {
		layers.selectGroup(index);
	}

	public void selectGroup(LayerGroup group) {
		// Looks the group up again by id, so the index used is its current position in the
		// collection.
		layers.selectGroup(layers.indexOfGroup(group.getId()));
	}

	public void selectChild(int groupIndex, int childIndex) {
		// Toggles, so selecting the same child twice deselects it.
		layers.toggleLayer(groupIndex, childIndex);
	}

	/** The first group built is the default. */
	public LayerGroup getDefaultGroup() {
		// If no groups were built, the call depends on LayerCollection.getGroup's handling of
		// index 0.
		return getGroup(0);
	}

	public boolean hasZendelixGroup() {
		return getZendelixGroup() != null;
	}

	public LayerGroup getZendelixGroup() {
		return findGroup(MapLayer.ZENDELIX_SUMMER);
	}

	public LayerGroup getSummerGroup() {
		LayerGroup group = findGroup(MapLayer.ZENDELIX_SUMMER);
		// Prefers the summer group and otherwise uses the MIRORIX_OSM group; null if neither
		// exists.
		return group != null ? group : findGroup(MapLayer.MIRORIX_OSM);
	}

	public LayerGroup getWinterGroup() {
		LayerGroup group = findGroup(MapLayer.ZENDELIX_WINTER);
		return group != null ? group : findGroup(MapLayer.MIRORIX_OSM_WINTER);
	}

	public LayerGroup getLayerGroup() {
		LayerGroup group = layers.getSelectedGroup();
		// With nothing selected, the default group is used.
		return group != null ? group : getDefaultGroup();
	}

	/**
	 * @return the selected group followed by its selected layers
	 */
	public List<Layer> getLayers() {
		LayerGroup group = getLayerGroup();
		// Which layers are selected also depends on the current feature flags; an empty list is
		// returned only if there is no group at all.
		return group != null ? group.getSelectedLayers(AppSettings.getFlags()) : new ArrayList<Layer>();
	}

	public MapConfig getCurrentMapConfig() {
		return new MapConfig(getLayerGroup());
	}
}
