/*
 * Selects a group and its layers from an array of MapLayer constant names. The first name gives
 * the group returned by findDefaultGroup; the other names form a set that replaces that group's
 * child selection when restoreSelection calls onGroupSelected.
 */
package de.mirorix.maps;

import java.util.HashSet;
import java.util.Set;

public class OverlayNameSelector extends MapLayerSelector {

   private MapLayer overlay;
   private Set<MapLayer> overlays;

   // the first name selects the group, the remaining names select its layers
   public OverlayNameSelector(String[] overlays) {
      // Null or empty input, or an unknown first name, leaves overlay and overlays null;
      // onGroupSelected tests overlay first, so the null set is never read.
      if (overlays != null && overlays.length > 0) {
         this.overlay = parseOverlay(overlays[0]);

         if (this.overlay != null) {
            this.overlays = new HashSet<MapLayer>();

            // Unknown names after the first are dropped, e.g. {"GOOGLE", "X"} gives the GOOGLE
            // group with an empty set.
            for (int i = 1; i < overlays.length; i++) {
               MapLayer overlay = parseOverlay(overlays[i]);

               if (overlay != null) {
                  this.overlays.add(overlay);
               }
            }
         }
      }
   }

   private MapLayer parseOverlay(String pName) {

      try {
         // valueOf needs the exact, case-sensitive constant name; a null name throws
         // NullPointerException, which this catch does not handle.
         MapLayer value = MapLayer.valueOf(pName);

         return value;

      } catch (IllegalArgumentException pException) {
         pException.printStackTrace();
      }

      return null;
   }

   @Override
   public LayerGroup findDefaultGroup(MapManager mapManager) {
      return mapManager.findGroup(overlay);
   }

   @Override
   protected void onGroupSelected(LayerGroup selectedGroup) {
      // An empty set leaves the group's layers as they are instead of deselecting them all.
      if (overlay != null && selectedGroup.getId() == overlay && overlays.size() > 0) {

         for (int i = 0; i < selectedGroup.childCount(); i++) {
            Layer layer = selectedGroup.getChild(i);

            layer.setSelected(overlays.contains(layer.getId()));
         }
      }
   }
}
