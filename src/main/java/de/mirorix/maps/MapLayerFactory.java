/*
 * Builds the LayerCollection of base groups and overlay layers from the switches in LayerSettings.
 * Groups are added in a fixed order, zendelix summer, zendelix winter, OSM summer, OSM winter,
 * SwissTopo, then three Google groups, and that order becomes the index order in the collection.
 * Each group is filled with its children before it is added, in call order, with private helpers
 * adding overlays shared by several groups. All groups and layers built in one call share one
 * TileListCache.
 */
package de.mirorix.maps;

import com.zendelix.eggental.R;

import de.mirorix.application.LayerSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.tilelist.TileListCache;

public final class MapLayerFactory {

   /**
    * Each call builds new groups and layers; the three Google groups are added whatever the
    * settings, so the result always has at least three groups.
    */
   protected static LayerCollection buildLayers(LayerSettings settings) {
      TileListCache tilelist = new TileListCache(MyApplication.getAppContext());
      LayerCollection layers = new LayerCollection();

      if (settings.isZendelixSummerEnabled()) {
         // The zendelix summer group is only created when enabled, so callers must cope with
         // it being absent from the collection.
         LayerGroup zendelixGroup = new LayerGroup(R.string.zendelix_Sommer, R.string.Grundkarte,
               MapLayer.ZENDELIX_SUMMER, tilelist);

         // When enabled, the OSM overlay is the first child of the summer group.
         if (settings.isZendelixSummerOsmEnabled()) {
            Layer layer = new Layer(R.string.OpenStreetMap, R.string.Zusaetzliche_OpenStreetMap_Ebene,
                  MapLayer.MIRORIX_OSM, tilelist);
            zendelixGroup.addChild(layer);
         }

         // Activity overlays follow the OSM layer and come before the topo and SwissTopo layers in
         // child order.
         addOverlayLayers(settings, zendelixGroup, tilelist);

         // The topo layer depends only on its own switch, not on the SwissTopo settings.
         if(settings.isTopoLayerEnabled()) {
            Layer layer = new Layer(R.string.Topokarte, R.string.Zusaetzliche_Topo_Ebene,
                    MapLayer.TOPO_LAYER, tilelist);
            zendelixGroup.addChild(layer);
         }

         // With SwissTopo enabled it is offered as a plain child layer; otherwise the
         // zendelix SwissTopo variant is registered as a pair, not as a child.
         if (settings.isSwissTopoEnabled()) {
            Layer layer = new Layer(R.string.SwissTopo, R.string.Zusaetzliche_Topo_Ebene, MapLayer.SWISSTOPO, tilelist);
            zendelixGroup.addChild(layer);
         } else {
            Layer layer = new Layer(R.string.SwissTopo, R.string.Zusaetzliche_Topo_Ebene,
                  MapLayer.OA_SWISSTOPO, tilelist);
            // the zendelix SwissTopo layer is paired with the group itself
            zendelixGroup.addPair(zendelixGroup, layer);
         }

         // Relief is added before historic buildings, and both hang on the same historic switch.
         addHistoricReliefLayer(settings, zendelixGroup, tilelist);

         addHistoricBuildingsLayer(settings, zendelixGroup, tilelist);

         layers.addGroup(zendelixGroup);
      }

      if (settings.isZendelixWinterEnabled()) {
         // Winter children are added in the order OSM winter, gradient and ski resorts, then
         // avalanche report.
         LayerGroup zendelixWinterGroup = new LayerGroup(R.string.zendelix_Winter, R.string.Grundkarte,
               MapLayer.ZENDELIX_WINTER, tilelist);

         if(settings.isZendelixWinterOsmEnabled()) {
            Layer osmWinterLayer = new Layer(R.string.OpenStreetMap, R.string.Zusaetzliche_OpenStreetMap_Ebene,
                  MapLayer.MIRORIX_OSM_WINTER, tilelist);
            zendelixWinterGroup.addChild(osmWinterLayer);
         }

         addWinterLayers(settings, zendelixWinterGroup, tilelist);

         addAvalancheLayer(settings, zendelixWinterGroup, tilelist);

         layers.addGroup(zendelixWinterGroup);
      }

      if (settings.isOsmSummerEnabled()) {
         LayerGroup osmGroup = new LayerGroup(R.string.OpenStreetMap_Sommer, R.string.Grundkarte,
               MapLayer.MIRORIX_OSM, tilelist);

         // Both switches must be on; either one off leaves the hiking network out.
         if (settings.isOsmHikingWaysEnabled() && settings.isHikingWaysNetworkEnabled()) {
            Layer osmLayer = new Layer(R.string.Wanderwegenetz, R.string.Zusaetzliche_Wanderwege_Ebene,
                  MapLayer.OSM_HIKING_WAYS_LAYER, tilelist);
            osmGroup.addChild(osmLayer);
         }

         if (settings.isOsmCycleWaysEnabled()) {
            Layer osmLayer = new Layer(R.string.Radwegenetz, R.string.Zusaetzliche_Radwege_Ebene,
                  MapLayer.OSM_CYCLE_WAYS_LAYER, tilelist);
            osmGroup.addChild(osmLayer);
         }

         if (settings.isOsmParkBordersEnabled()) {
            Layer osmLayer = new Layer(R.string.Parkgrenzen, R.string.Zusaetzliche_Parkgrenzen_Ebene,
                  MapLayer.PAERKE_LAYER, tilelist);
            osmGroup.addChild(osmLayer);
         }

         // The OSM summer group gets the historic buildings overlay, the OSM winter group does
         // not.
         addHistoricBuildingsLayer(settings, osmGroup, tilelist);

         layers.addGroup(osmGroup);
      }

      if (settings.isOsmWinterEnabled()) {
         LayerGroup osmGroupWinter = new LayerGroup(R.string.OpenStreetMap_Winter, R.string.Grundkarte,
               MapLayer.MIRORIX_OSM_WINTER, tilelist);

         if (settings.isOsmSkiResortsEnabled()) {
            Layer osmLayer = new Layer(R.string.Wintersport_OSM, R.string.Zusaetzliche_Ebene_mit_Liften_und_Pisten,
                  MapLayer.OSM_SKIRESORTS_LAYER, tilelist);
            osmGroupWinter.addChild(osmLayer);
         }

         if (settings.isOsmFreerideEnabled()) {
            Layer osmLayer = new Layer(R.string.Freeride, R.string.Zusaetzliche_Freeride_Ebene,
                  MapLayer.OSM_FREERIDE_LAYER, tilelist);
            osmGroupWinter.addChild(osmLayer);
         }

         layers.addGroup(osmGroupWinter);
      }

      // A separate SwissTopo group, independent of the SwissTopo layer inside the zendelix
      // summer group.
      if (settings.isSwissTopoGroupEnabled()) {
         LayerGroup swissTopoGroup = new LayerGroup(R.string.SwissTopo, R.string.Grundkarte,
               MapLayer.SWISSTOPO, tilelist);

         // The SwissTopo group's children have their own switches, separate from those of the
         // zendelix summer group.
         if (settings.isSwissTopoOsmEnabled()) {
            Layer osmLayer = new Layer(R.string.OpenStreetMap, R.string.Zusaetzliche_OpenStreetMap_Ebene,
                  MapLayer.MIRORIX_OSM, tilelist);
            swissTopoGroup.addChild(osmLayer);
         }

         if (settings.isSwissTopoParkBordersEnabled()) {
            Layer osmLayer = new Layer(R.string.Parkgrenzen, R.string.Zusaetzliche_Parkgrenzen_Ebene,
                    MapLayer.PAERKE_LAYER, tilelist);
            swissTopoGroup.addChild(osmLayer);
         }

         if (settings.isSwissTopoHikingWaysEnabled()) {
            Layer layer = new Layer(R.string.Wanderwegenetz, R.string.Zusaetzliche_Wanderwege_Ebene,
                    MapLayer.OA_SWISSTOPO_HIKING_WAYS, tilelist);
            // Here the SwissTopo hiking ways are a plain child, not a pair as in addOverlayLayers.
            swissTopoGroup.addChild(layer);
         }

         layers.addGroup(swissTopoGroup);
      }

      // The Google groups are unconditional; only their historic buildings overlay depends on
      // settings.
      LayerGroup googleGroup = new LayerGroup(R.string.Google_Maps, R.string.Grundkarte, MapLayer.GOOGLE, tilelist);

      addHistoricBuildingsLayer(settings, googleGroup, tilelist);

      layers.addGroup(googleGroup);

      LayerGroup googleGroupSatellite = new LayerGroup(R.string.Google_Satellit, R.string.Grundkarte,
            MapLayer.GOOGLE_SATELLITE, tilelist);

      addHistoricBuildingsLayer(settings, googleGroupSatellite, tilelist);

      layers.addGroup(googleGroupSatellite);

      LayerGroup googleGroupTerrain = new LayerGroup(R.string.Google_Gelaende, R.string.Grundkarte,
            MapLayer.GOOGLE_TERRAIN, tilelist);

      addHistoricBuildingsLayer(settings, googleGroupTerrain, tilelist);

      layers.addGroup(googleGroupTerrain);

      return layers;
   }

   /**
    * Adds activity overlays to the zendelix summer group; when SwissTopo is not enabled, hiking,
    * long-distance hiking, cycling, long-distance cycling and MTB each also get a SwissTopo
    * variant registered via addPair, while horseback riding and gradient never do.
    */
   private static void addOverlayLayers(LayerSettings settings, LayerGroup zendelixGroup,
                                        TileListCache tilelist) {
      if (settings.isHikingWaysEnabled()) {
         Layer layer = new Layer(R.string.Wanderwege, R.string.Zusaetzliche_Wanderwege_Ebene,
               MapLayer.OA_HIKING_WAYS_LAYER, tilelist);
         zendelixGroup.addChild(layer);
         if (!settings.isSwissTopoEnabled()) {
            Layer layerSwisstopo = new Layer(R.string.Wanderwege, R.string.Zusaetzliche_Wanderwege_Ebene,
                  MapLayer.OA_SWISSTOPO_HIKING_WAYS, tilelist);
            zendelixGroup.addPair(layer, layerSwisstopo);
         }
      }

      if (settings.isLongDistanceHikingWaysEnabled()) {
         Layer layer = new Layer(R.string.Fernwanderwege, R.string.Zusaetzliche_Wanderwege_Ebene,
               MapLayer.OA_LONG_DISTANCE_HIKING_WAYS_LAYER, tilelist);
         zendelixGroup.addChild(layer);
         if (!settings.isSwissTopoEnabled()) {
            // Long-distance hiking pairs with a new Layer carrying the same
            // OA_SWISSTOPO_HIKING_WAYS id as the plain hiking pair.
            Layer layerSwisstopo = new Layer(R.string.Wanderwege, R.string.Zusaetzliche_Wanderwege_Ebene,
                  MapLayer.OA_SWISSTOPO_HIKING_WAYS, tilelist);
            zendelixGroup.addPair(layer, layerSwisstopo);
         }
      }

      if (settings.isCycleWaysEnabled()) {
         Layer layer = new Layer(R.string.Radwege, R.string.Zusaetzliche_Radwege_Ebene, MapLayer.OA_CYCLE_WAYS_LAYER,
               tilelist);
         zendelixGroup.addChild(layer);
         if (!settings.isSwissTopoEnabled()) {
            Layer layerSwisstopo = new Layer(R.string.Radwege, R.string.Zusaetzliche_Radwege_Ebene,
                  MapLayer.OA_SWISSTOPO_CYCLE_WAYS, tilelist);
            zendelixGroup.addPair(layer, layerSwisstopo);
         }
      }

      if (settings.isLongDistanceCycleWaysEnabled()) {
         Layer layer = new Layer(R.string.Fernradwege, R.string.Zusaetzliche_Radwege_Ebene,
               MapLayer.OA_LONG_DISTANCE_CYCLE_WAYS_LAYER, tilelist);
         zendelixGroup.addChild(layer);
         if (!settings.isSwissTopoEnabled()) {
            // Likewise pairs with a new Layer using the OA_SWISSTOPO_CYCLE_WAYS id that plain
            // cycling pairs with.
            Layer layerSwisstopo = new Layer(R.string.Radwege, R.string.Zusaetzliche_Radwege_Ebene,
                  MapLayer.OA_SWISSTOPO_CYCLE_WAYS, tilelist);
            zendelixGroup.addPair(layer, layerSwisstopo);
         }
      }

      if (settings.isMtbEnabled()) {
         Layer layer = new Layer(R.string.Mountainbike, R.string.Zusaetzliche_MTB_Ebene, MapLayer.OA_MTB_LAYER,
               tilelist);
         zendelixGroup.addChild(layer);
         if (!settings.isSwissTopoEnabled()) {
            Layer layerSwisstopo = new Layer(R.string.Mountainbike, R.string.Zusaetzliche_MTB_Ebene,
                  MapLayer.OA_SWISSTOPO_MTB_WAYS, tilelist);
            zendelixGroup.addPair(layer, layerSwisstopo);
         }
      }

      if (settings.isHorsebackRidingEnabled()) {
         Layer layer = new Layer(R.string.Reiten, R.string.Zusaetzliche_Reitwege_Ebene,
               MapLayer.OA_HORSEBACK_RIDING_LAYER, tilelist);
         zendelixGroup.addChild(layer);
      }

      if (settings.isGradientEnabled()) {
         Layer layer = new Layer(R.string.Hangneigung___30_, R.string.Zusaetzliche_Hangneigungsebene,
               MapLayer.OA_GRADIENT_DEGREES_LAYER, tilelist);
         zendelixGroup.addChild(layer);
      }
   }

   private static void addWinterLayers(LayerSettings settings, LayerGroup zendelixWinterGroup, TileListCache tilelist) {
      // The winter gradient layer reuses the summer gradient id but is its own Layer instance,
      // gated by its own switch.
      if (settings.isWinterGradientEnabled()) {
         Layer layer = new Layer(R.string.Hangneigung___30_, R.string.Zusaetzliche_Hangneigungsebene,
               MapLayer.OA_GRADIENT_DEGREES_LAYER, tilelist);
         zendelixWinterGroup.addChild(layer);
      }

      if (settings.isSkiResortsEnabled()) {
         Layer layer = new Layer(R.string.Wintersport, R.string.Zusaetzliche_Ebene_mit_Liften_und_Pisten,
               MapLayer.OA_SKIRESORTS_LAYER, tilelist);
         zendelixWinterGroup.addChild(layer);
      }
   }

   /**
    * Gated by the same historic switch as the buildings layer, but this relief layer starts
    * deselected.
    */
   private static void addHistoricReliefLayer(LayerSettings settings, LayerGroup group, TileListCache tilelist) {
      if (settings.isHistoricLayerEnabled()) {
         Layer layer = new Layer(R.string.Historische_Karte, R.string.Zusaetzliche_Ebene_mit_historischem_Relief,
            MapLayer.LIMES_LAYER_HISTORIC, tilelist);
         layer.setSelected(false);
         group.addChild(layer);
      }
   }



   private static void addHistoricBuildingsLayer(LayerSettings settings, LayerGroup group, TileListCache tilelist) {
      if (settings.isHistoricLayerEnabled()) {
         Layer historicLayer = new Layer(R.string.Historische_Gebaeude, R.string.Zusaetzliche_Ebene_mit_historischen_Gebaeuden,
            MapLayer.LIMES_LAYER_BUILDINGS, tilelist);
         // Starts selected, unlike the relief and avalanche layers, in each group it is added to.
         historicLayer.setSelected(true);
         group.addChild(historicLayer);
      }
   }

   private static void addAvalancheLayer(LayerSettings settings, LayerGroup zendelixWinterGroup, TileListCache tilelist) {
   if (settings.isAvalancheReportEnabled()) {
         // The avalanche layer keeps the DUMMY_AVALANCHE_REPORT_LAYER id and starts deselected.
         Layer avalancheLayer = new Layer(R.string.Lawinenlage, R.string.Zusaetzliche_Lawinenlageberichts_Ebene,
                 MapLayer.DUMMY_AVALANCHE_REPORT_LAYER, tilelist);
         avalancheLayer.setSelected(false);
         zendelixWinterGroup.addChild(avalancheLayer);
      }
   }
}
