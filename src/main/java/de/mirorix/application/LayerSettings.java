/*
 * One boolean switch per map group or layer, with no defaults. Every implementation, such as
 * AppLayerSettings, must answer each method. Adding a switch therefore means updating all
 * implementers.
 */
package de.mirorix.application;

/**
 * Which map groups and layers the app offers (MapLayerFactory.buildLayers).
 */
public interface LayerSettings {

    /**
     * In AppLayerSettings this is the only switch read from resources rather than returned as a
     * constant.
     */
    boolean isAvalancheReportEnabled();

    boolean isCycleWaysEnabled();

    boolean isGradientEnabled();

    boolean isHikingWaysEnabled();

    boolean isHikingWaysNetworkEnabled();

    boolean isHistoricLayerEnabled();

    boolean isHorsebackRidingEnabled();

    boolean isLongDistanceCycleWaysEnabled();

    boolean isLongDistanceHikingWaysEnabled();

    boolean isMtbEnabled();

    boolean isOsmCycleWaysEnabled();

    boolean isOsmFreerideEnabled();

    boolean isOsmHikingWaysEnabled();

    boolean isOsmParkBordersEnabled();

    boolean isOsmSkiResortsEnabled();

    boolean isOsmSummerEnabled();

    boolean isOsmWinterEnabled();

    boolean isSkiResortsEnabled();

    boolean isSwissTopoEnabled();

    boolean isSwissTopoGroupEnabled();

    boolean isSwissTopoHikingWaysEnabled();

    boolean isSwissTopoOsmEnabled();

    boolean isSwissTopoParkBordersEnabled();

    boolean isTopoLayerEnabled();

    boolean isWinterGradientEnabled();

    boolean isZendelixSummerEnabled();

    boolean isZendelixSummerOsmEnabled();

    boolean isZendelixWinterEnabled();

    boolean isZendelixWinterOsmEnabled();
}
