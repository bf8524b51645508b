/*
 * Picks a summer or winter base group from an item's categories and switches on the overlays those
 * categories name. findDefaultGroup takes a vote over the categories, and onGroupSelected, which
 * restoreSelection calls for every group, selects each child that is default-selected or listed in
 * any category's overlays.
 */
package de.mirorix.maps;

import de.mirorix.objects.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryLayerSelector extends MapLayerSelector {

   /**
    * Can be null via the list constructor; both overrides then do nothing and findDefaultGroup
    * returns null, so the base class falls back to stored preferences.
    */
   private List<Category> categories;

   public CategoryLayerSelector(Category c) {
      categories = new ArrayList<Category>();
      categories.add(c);
   }

   public CategoryLayerSelector(List<Category> categories) {
      this.categories = categories;
   }

   @Override
   protected LayerGroup findDefaultGroup(MapManager mapManager) {
      LayerGroup group = null;

      if (categories != null && categories.size() > 0) {
         int count = 0;

         // majority vote between winter and summer categories
         for (Category c : categories) {
            // Example: two winter and one summer category give 1 + 1 - 1 = 1, so winter; a tie
            // with count 0 goes to summer.
            count = c.isWinter() ? count + 1 : count - 1;
         }
         group = count > 0 ? mapManager.getWinterGroup() : mapManager.getSummerGroup();
      }

      return group;
   }

   @Override
   protected void onGroupSelected(LayerGroup selectedGroup) {
      if (selectedGroup != null && categories != null && categories.size() > 0) {
         List<MapLayer> overlays = new ArrayList<MapLayer>();

         for (Category c : categories) {
            overlays.addAll(MapLayer.parseLayerList(c.getMapOverlays()));
         }

         for (int i = 0; i < selectedGroup.childCount(); i++) {
            Layer layer = selectedGroup.getChild(i);

            // Applied to every group, and default-selected layers stay on alongside the category
            // overlays.
            layer.setSelected(layer.isDefaultSelected() || overlays.contains(layer.getId()));
         }
      }
   }
}
