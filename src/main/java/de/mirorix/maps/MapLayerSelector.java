/*
 * Base for strategies that set the first group and layer selection once, then save later user
 * changes to map preferences. restoreSelection runs a single time: if findDefaultGroup returns a
 * group the manager knows, it is selected and onGroupSelected is called for every group; otherwise
 * the stored group and per-layer flags are applied. The listener writes only after initialization,
 * so the restore itself is not saved back, and since the base hooks return null and do nothing, a
 * plain instance always restores from preferences.
 */
package de.mirorix.maps;

import de.mirorix.application.Services;

public class MapLayerSelector {

   /**
    * Set at the end of restoreSelection; until then the listener saves nothing.
    */
   private boolean initialized = false;

   private LayerCollection.LayerListener listener = new LayerCollection.LayerListener() {

      @Override
      public void onGroupSelectionChanged(LayerGroup group) {
         // Only the newly selected group is saved; the deselect event LayerCollection sends for
         // the previous group fails isSelected and is skipped.
         if (initialized && group.isSelected()) {
            Services.getMapPreferences().saveSelectedGroup(group.getId());
         }
      }

      @Override
      public void onLayerToggled(LayerGroup group, Layer layer) {
         if (initialized) {
            Services.getMapPreferences().saveLayerSelected(group.getId(), layer.getId(), layer.isSelected());
         }
      }

      @Override
      public void onGroupRefreshed(LayerGroup group) {
      }
   };

   public void restoreSelection(MapManager mapManager) {
      if (!initialized) {
         LayerGroup group = findDefaultGroup(mapManager);

         // Also falls back when the manager cannot find the group by its id, so a subclass cannot
         // select a group the manager does not hold.
         if (group == null || mapManager.findGroup(group.getId()) == null) {
            applyDefaultSelection(mapManager);
         } else {
            mapManager.selectGroup(group);

            // Every group is passed, not only the selected one; each subclass decides which groups
            // it changes.
            for (int i = 0; i < mapManager.getGroupCount(); i++) {
               onGroupSelected(mapManager.getGroup(i));
            }

            group.updateSelection();
         }

         initialized = true;
      }
   }

   // restores the group and layer selection stored in the preferences
   private void applyDefaultSelection(MapManager mapManager) {
      // A stored group the manager no longer has falls back to the manager's default group.
      LayerGroup selectedGroup = mapManager.findGroup(Services.getMapPreferences().getSelectedGroup());

      if (selectedGroup == null) {
         selectedGroup = mapManager.getDefaultGroup();

      }
      mapManager.selectGroup(selectedGroup);
      for (int i = 0; i < mapManager.getGroupCount(); i++) {
         LayerGroup group = mapManager.getGroup(i);
         for (int j = 0; j < group.childCount(); j++) {
            Layer layer = group.getChild(j);
            // Flags are stored per group id and layer id with the layer's default as fallback, so
            // one overlay id can have different states in different groups.
            layer.setSelected(Services.getMapPreferences().isLayerSelected(group.getId(), layer.getId(),
                  layer.isDefaultSelected()));
         }
      }

      selectedGroup.updateSelection();
   }

   /**
    * Returns the same instance each call, so LayerCollection.addListener ignores a second
    * registration.
    */
   public LayerCollection.LayerListener getListener() {
      return listener;
   }

   /**
    * Hook for subclasses; null makes restoreSelection use stored preferences.
    */
   protected LayerGroup findDefaultGroup(MapManager mapManager) {
      return null;
   }

   protected void onGroupSelected(LayerGroup selectedGroup) {
   }
}
