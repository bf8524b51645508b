/*
 * Builds a MapManager over the layer tree from AppLayerSettings and restores a MapLayerSelector
 * into it with nothing stored, so the default group shows. The selector's listener is then
 * attached and the winter group's first child chosen. A second manager and a new selector then
 * restore that same group and child from storage.
 */
package de.mirorix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.mirorix.application.AppLayerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The map-type picker's model: a choice made through the MapManager is saved by the
 * MapLayerSelector's listener and restored by a new selector into a freshly built layer tree.
 */
@RunWith(RobolectricTestRunner.class)
public class MapLayerSelectionTest {

	private static MapManager buildManager() {
		return new MapManager(MapLayerFactory.buildLayers(new AppLayerSettings()));
	}

	/**
	 * Linear search comparing group ids by identity; returns -1 if the layer is absent, which
	 * selectGroup would then get as an index.
	 */
	private static int indexOf(MapManager manager, MapLayer id) {
		for (int i = 0; i < manager.getGroupCount(); i++) {
			if (manager.getGroup(i).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void chosenGroupAndLayerAreStoredAndRestored() {
		MapManager manager = buildManager();
		MapLayerSelector selector = new MapLayerSelector();
		selector.restoreSelection(manager);
		// Restore runs before the listener is attached, so only choices made afterwards go through
		// the listener.
		manager.addListener(selector.getListener());

		// nothing stored yet: the first group built is shown
		assertSame(manager.getDefaultGroup(), manager.getLayerGroup());

		int winter = indexOf(manager, MapLayer.MIRORIX_OSM_WINTER);
		manager.selectGroup(winter);
		manager.selectChild(winter, 0);
		// With child 0 of the winter group chosen, the layer at index 1 is the ski-resort overlay.
		assertEquals(MapLayer.OSM_SKIRESORTS_LAYER, manager.getLayers().get(1).getMapLayer());

		MapManager restored = buildManager();
		// A new selector keeps nothing in memory, so this restore can only come from what the
		// listener saved.
		new MapLayerSelector().restoreSelection(restored);
		LayerGroup group = restored.getLayerGroup();
		assertEquals(MapLayer.MIRORIX_OSM_WINTER, group.getId());
		assertTrue(group.getChild(0).isSelected());
		assertFalse(group.getChild(1).isSelected());
		// Restoring the winter group also deselects the default group.
		assertFalse(restored.getDefaultGroup().isSelected());
	}
}
