/*
 * Holds the Layer the map is configured with; MapManager passes its selected LayerGroup here, so a
 * group is a Layer.
 */
package de.mirorix.maps;

/**
 * The map as configured now: the selected layer group.
 */
public class MapConfig {

	private final Layer layer;

	public MapConfig(Layer layer) {
		this.layer = layer;
	}

	public Layer getLayer() {
		return layer;
	}
}
