/*
 * Holds the ordered base groups and tells registered listeners about group switches, layer toggles
 * and refreshes. selectGroup clears the old selection before setting the new one, and
 * getSelectedGroup returns the first selected group in list order. Listener registration is
 * protected, so only package code can add or remove listeners.
 */
package de.mirorix.maps;

import java.util.ArrayList;
import java.util.List;

public class LayerCollection {

   /**
    * Insertion order defines the indices used by getGroup, selectGroup and toggleLayer.
    */
   private List<LayerGroup> groups;
   private List<LayerListener> listeners;

   public LayerCollection() {
      groups = new ArrayList<LayerGroup>();
      listeners = new ArrayList<LayerListener>();
   }

   protected void addListener(LayerListener layerListener) {
      // Null and duplicate listeners are ignored, so each listener gets one call per event.
      if (layerListener != null && !listeners.contains(layerListener)) {
         listeners.add(layerListener);
      }
   }

   protected void removeListener(LayerListener layerListener) {
      if (layerListener != null) {
         listeners.remove(layerListener);
      }
   }

   public void addGroup(LayerGroup group) {
      groups.add(group);
   }

   public int getGroupCount() {
      return groups.size();
   }

   public LayerGroup getGroup(int index) {
      // Out-of-range indices yield null instead of throwing, which getGroupById relies on when
      // indexOfGroup returns -1.
      return index >= 0 && index < getGroupCount() ? groups.get(index) : null;
   }

   public LayerGroup getGroupById(MapLayer pId) {
      return getGroup(indexOfGroup(pId));
   }

   public LayerGroup getSelectedGroup() {
      LayerGroup group = null;

      for (LayerGroup g : groups) {
         if (g.isSelected()) {
            group = g;
            break;
         }
      }

      return group;
   }

   public int indexOfGroup(MapLayer id) {
      for (int i = 0; i < getGroupCount(); i++) {
         // Compares ids with equals; returns -1 when no group carries the id.
         if (getGroup(i).getId().equals(id)) {
            return i;
         }
      }

      return -1;
   }

   public void selectGroup(int index) {
      if (index >= 0 && index < groups.size()) {
         LayerGroup current = getSelectedGroup();
         LayerGroup next = groups.get(index);

         // Selecting the already selected group changes nothing and sends no events.
         if (next != current) {
            if (current != null) {
               current.setSelected(false);
            }

            next.setSelected(true);

            // Each listener hears first about the deselected group, if any, then the newly
            // selected one, so checking isSelected tells them apart.
            for (LayerListener listener : listeners) {
               if (listener != null) {
                  if (current != null) {
                     listener.onGroupSelectionChanged(current);
                  }
                  listener.onGroupSelectionChanged(next);
               }
            }
         }
      }
   }

   // only layers of the selected group can be toggled
   public void toggleLayer(int gIndex, int lIndex) {
      LayerGroup group = getGroup(gIndex);

      if (group != null && group.isSelected()) {
         // lIndex is passed to the group unchecked; only the group index is range-checked via
         // getGroup.
         setLayerSelected(gIndex, lIndex, !group.getChild(lIndex).isSelected());
      }
   }

   private void setLayerSelected(int g, int l, boolean value) {
      LayerGroup group = getGroup(g);

      group.setChildSelected(l, value);

      for (LayerListener listener : listeners) {
         if (listener != null) {
            // Listeners receive the layer after its state has changed.
            listener.onLayerToggled(group, group.getChild(l));
         }
      }
   }

   /**
    * Sends nothing when no group is selected.
    */
   protected void notifyGroupRefreshed() {
      LayerGroup group = getSelectedGroup();

      if (group != null) {
         for (LayerListener listener : listeners) {
            if (listener != null) {
               listener.onGroupRefreshed(group);
            }
         }
      }
   }

   public interface LayerListener {
      void onGroupRefreshed(LayerGroup group);
      void onLayerToggled(LayerGroup group, Layer layer);
      void onGroupSelectionChanged(LayerGroup group);
   }
}
