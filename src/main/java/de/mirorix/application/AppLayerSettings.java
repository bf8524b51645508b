/*
 * Implements LayerSettings with fixed answers, except the avalanche report switch. That switch is
 * read from a boolean resource through the application context. The historic layer and every
 * SwissTopo-named switch are false; all other groups and overlays are true. Turning a layer on or
 * off means editing its return value, while the avalanche flag can be changed in resources without
 * touching code. MapLayerFactory asks these methods when it builds layers, so they decide what the
 * user can choose.
 */
package de.mirorix.application;

import com.zendelix.eggental.R;

/**
 * The map groups and layers this app offers (MapLayerFactory.buildLayers through MapManager):
 * the zendelix and OpenStreetMap groups with their overlays; SwissTopo and the Limes layers
 * belong to other regions. The avalanche report layer follows R.bool.enable_avalanche_reports.
 */
public class AppLayerSettings implements LayerSettings {

    @Override
    public boolean isAvalancheReportEnabled() {
        // Read on every call, so MyApplication's context must already be available. The resource
        // value can differ by resource configuration.
        return MyApplication.getAppContext().getResources().getBoolean(R.bool.enable_avalanche_reports);
    }

    @Override
    public boolean isCycleWaysEnabled() {
        return true;
    }

    @Override
    public boolean isGradientEnabled() {
        return true;
    }

    @Override
    public boolean isHikingWaysEnabled() {
        return true;
    }

    @Override
    public boolean isHikingWaysNetworkEnabled() {
        return true;
    }

    @Override
    public boolean isHistoricLayerEnabled() {
        // Besides the SwissTopo ones, this is the only layer switched off.
        return false;
    }

    @Override
    public boolean isHorsebackRidingEnabled() {
        return true;
    }

    @Override
    public boolean isLongDistanceCycleWaysEnabled() {
        return true;
    }

    @Override
    public boolean isLongDistanceHikingWaysEnabled() {
        return true;
    }

    @Override
    public boolean isMtbEnabled() {
        return true;
    }

    @Override
    public boolean isOsmCycleWaysEnabled() {
        return true;
    }

    @Override
    public boolean isOsmFreerideEnabled() {
        return true;
    }

    @Override
    public boolean isOsmHikingWaysEnabled() {
        return true;
    }

    @Override
    public boolean isOsmParkBordersEnabled() {
        return true;
    }

    @Override
    public boolean isOsmSkiResortsEnabled() {
        return true;
    }

    @Override
    public boolean isOsmSummerEnabled() {
        return true;
    }

    @Override
    public boolean isOsmWinterEnabled() {
        return true;
    }

    @Override
    public boolean isSkiResortsEnabled() {
        return true;
    }

    @Override
    public boolean isSwissTopoEnabled() {
        // All five SwissTopo switches below return false, so neither that group nor any of its
        // layers is offered.
        return false;
    }

    @Override
    public boolean isSwissTopoGroupEnabled() {
        return false;
    }

    @Override
    public boolean isSwissTopoHikingWaysEnabled() {
        return false;
    }

    @Override
    public boolean isSwissTopoOsmEnabled() {
        return false;
    }

    @Override
    public boolean isSwissTopoParkBordersEnabled() {
        return false;
    }

    @Override
    public boolean isTopoLayerEnabled() {
        // The topo layer is on while its SwissTopo counterparts above are off.
        return true;
    }

    @Override
    public boolean isWinterGradientEnabled() {
        return true;
    }

    @Override
    public boolean isZendelixSummerEnabled() {
        return true;
    }

    @Override
    public boolean isZendelixSummerOsmEnabled() {
        return true;
    }

    @Override
    public boolean isZendelixWinterEnabled() {
        return true;
    }

    @Override
    public boolean isZendelixWinterOsmEnabled() {
        return true;
    }
}
