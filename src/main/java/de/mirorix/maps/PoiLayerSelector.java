/*
 * Chooses and reports layers for one tour or POI from its MapSelectionOptions. findDefaultGroup
 * picks the winter or summer group by activity, else the manager's default. onGroupSelected
 * selects each child that is default-selected or named in the options' overlay list, forcing the
 * ski-resort layer on for ski resorts. collectLayers lists the default group and its qualifying
 * children, then optionally the zendelix group's, then with compression on the SwissTopo group's
 * selected layers, filtered by the feature flags read at construction.
 */
package de.mirorix.maps;

import de.mirorix.application.AppSettings;
import de.mirorix.application.FeatureFlags;
import de.mirorix.objects.DetailedTourOrPoi;

import java.util.ArrayList;
import java.util.List;

public class PoiLayerSelector extends MapLayerSelector {

   private MapSelectionOptions options;
   private FeatureFlags flags;

   public PoiLayerSelector(DetailedTourOrPoi pPoi) {
      this(new MapSelectionOptions(pPoi));
   }

   public PoiLayerSelector(MapSelectionOptions pOptions) {
      options = pOptions;
      flags = AppSettings.getFlags();
   }

   public List<Layer> collectLayers(MapManager mapManager, boolean includeUserLayers) {
      // The default group's layers come first, then user-selected zendelix layers not already
      // listed.
      List<Layer> layers = collectGroupLayers(findDefaultGroup(mapManager), includeUserLayers);

      if (includeUserLayers && mapManager.hasZendelixGroup()) {
         LayerGroup zendelixGroup = mapManager.getZendelixGroup();

         for (Layer layer : collectGroupLayers(zendelixGroup, true)) {
            // contains keeps layers from appearing twice when the default group is the
            // zendelix group.
            if (!layers.contains(layer)) {
               layers.add(layer);
            }
         }

         zendelixGroup.updateSelection();
      }

      // SwissTopo layers are appended without the duplicate check used for the zendelix layers.
      if (flags.isCompressionEnabled()) {
         LayerGroup swissTopoGroup = mapManager.findGroup(MapLayer.SWISSTOPO);

         if (swissTopoGroup != null) {
            layers.addAll(swissTopoGroup.getSelectedLayers(flags));

            swissTopoGroup.updateSelection();
         }
      }

      return layers;
   }

   @Override
   protected LayerGroup findDefaultGroup(MapManager mapManager) {
      LayerGroup group = null;

      if (options != null) {
         if (options.isWinterActivity()) {
            group = mapManager.getWinterGroup();
         } else {
            group = mapManager.getSummerGroup();
         }
      }

      // The default group is also used when options is null or the manager lacks the chosen
      // seasonal group.
      return group == null ? mapManager.getDefaultGroup() : group;
   }

   @Override
   protected void onGroupSelected(LayerGroup selectedGroup) {
      // Applied to every group passed in, not only the default one, and layers outside the overlay
      // list and defaults are deselected.
      if (options != null) {
         List<MapLayer> overlays = MapLayer.parseLayerList(options.getMapOverlays());

         for (int i = 0; i < selectedGroup.childCount(); i++) {
            Layer layer = selectedGroup.getChild(i);

            layer.setSelected(isLayerSelected(overlays, layer));
         }
      }
   }

   // the group itself comes first, followed by its selected and available layers
   private List<Layer> collectGroupLayers(LayerGroup group, boolean includeUserLayers) {
      List<Layer> layers = new ArrayList<Layer>();

      if (group != null && options != null) {
         layers.add(group);
         // The overlay list is parsed again on each call, once per group.
         List<MapLayer> overlays = MapLayer.parseLayerList(options.getMapOverlays());

         for (int i = 0; i < group.childCount(); i++) {
            Layer layer = group.getChild(i);
            boolean enabled = layer.isAvailable(flags);

            // The non-short-circuit & evaluates both sides; a layer is listed only if available
            // under the flags and either wanted by the options or, with includeUserLayers,
            // currently selected.
            if ((isLayerSelected(overlays, layer) || (includeUserLayers && layer.isSelected())) & enabled) {
               layers.add(layer);
            }
         }
      }

      return layers;
   }

   private boolean isLayerSelected(List<MapLayer> overlays, Layer layer) {
      boolean selected = layer.isDefaultSelected() || overlays.contains(layer.getId());

      // Example: for a ski resort, OA_SKIRESORTS_LAYER counts as selected even when it is neither
      // default-selected nor in the overlay list.
      return options.isSkiResort() ?
            (selected | (layer.getId() == MapLayer.OA_SKIRESORTS_LAYER)) : selected;
   }
}
