/*
 * Maps an activity path string to one base group and a fixed set of layers to switch on, for use
 * by the shared restore logic in MapLayerSelector. The constructor tests activity segments in a
 * fixed order and keeps the group id and layer list of the first match. restoreSelection later
 * calls findDefaultGroup to pick that group, then calls onGroupSelected for every group; only the
 * matching group has its children reset to exactly the stored layers.
 */
package de.mirorix.maps;

import java.util.ArrayList;
import java.util.List;

public class ActivityLayerSelector extends MapLayerSelector {

   private String activity;
   private MapLayer groupId;
   private List<MapLayer> layers;

   public ActivityLayerSelector(String pActivity) {
      activity = pActivity;
      layers = new ArrayList<MapLayer>();

      // The first matching segment wins, so a path with both a "hiking" and a "winter" segment
      // gets the summer setup; an unmatched activity leaves groupId null and layers empty.
      if (hasActivity("hiking")) {
         groupId = MapLayer.ZENDELIX_SUMMER;
         layers.add(MapLayer.MIRORIX_OSM);
         layers.add(MapLayer.OA_HIKING_WAYS_LAYER);
      } else if (hasActivity("cycling")) {
         groupId = MapLayer.ZENDELIX_SUMMER;
         layers.add(MapLayer.MIRORIX_OSM);
         layers.add(MapLayer.OA_CYCLE_WAYS_LAYER);
      } else if (hasActivity("mtb")) {
         groupId = MapLayer.ZENDELIX_SUMMER;
         layers.add(MapLayer.MIRORIX_OSM);
         layers.add(MapLayer.OA_MTB_LAYER);
      } else if (hasActivity("hbr")) {
         groupId = MapLayer.ZENDELIX_SUMMER;
         layers.add(MapLayer.MIRORIX_OSM);
         layers.add(MapLayer.OA_HORSEBACK_RIDING_LAYER);
      } else if (hasActivity("winter")) {
         groupId = MapLayer.ZENDELIX_WINTER;
         layers.add(MapLayer.MIRORIX_OSM_WINTER);
         layers.add(MapLayer.OA_SKIRESORTS_LAYER);
      } else if (hasActivity("winter_base")) {
         groupId = MapLayer.ZENDELIX_WINTER;
         layers.add(MapLayer.MIRORIX_OSM_WINTER);
      } else if (hasActivity("summer_base")) {
         groupId = MapLayer.ZENDELIX_SUMMER;
         layers.add(MapLayer.MIRORIX_OSM);
      }
   }

   /**
    * Has to name the same segments as the constructor chain, or an activity could be reported
    * known yet get no group.
    */
   public boolean isKnownActivity() {
      return hasActivity("hiking") || hasActivity("cycling") || hasActivity("mtb") || hasActivity("hbr")
            || hasActivity("winter") || hasActivity("winter_base") || hasActivity("summer_base");
   }

   @Override
   protected LayerGroup findDefaultGroup(MapManager mapManager) {
      // For an unknown activity the zendelix group is used.
      return groupId != null ? mapManager.findGroup(groupId) : mapManager.getZendelixGroup();
   }

   @Override
   protected void onGroupSelected(LayerGroup selectedGroup) {
      // Children not in layers are deselected, e.g. for ".../hiking" the summer group ends with
      // only MIRORIX_OSM and OA_HIKING_WAYS_LAYER selected; other groups are left untouched.
      if (groupId != null && selectedGroup.getId() == groupId && layers.size() > 0) {
         for (int i = 0; i < selectedGroup.childCount(); i++) {
            Layer layer = selectedGroup.getChild(i);

            layer.setSelected(layers.contains(layer.getId()));
         }
      }
   }

   // matches the activity as a path segment
   private boolean hasActivity(String activity) {
      // Example: "/tours/mtb/" and "/tours/mtb" match "mtb", "/tours/mtbx" does not; a null
      // activity string makes this throw NullPointerException.
      return this.activity.contains("/" + activity + "/") || this.activity.endsWith("/" + activity);
   }
}
