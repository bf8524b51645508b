/*
 * Holds a geo game as a list of stations, each with a question, an optional hint and answer
 * choices, plus related object ids whose first entry is treated as the game's tour. Station
 * lookup, step-by-step navigation and hint collection all walk getStations in stored order and
 * match stations by their related id.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class GeoGame extends RelatedTourOrPoi {

    /**
     * Order matters: it is the play order used by getNextStationId and getSolution.
     */
    private ArrayList<Station> stations;
    private ArrayList<String> oois;

    @Override
    public Ooi getRelatedTour() {
        // ID der Tour des GeoGames
        final String tourId = getRelatedTourId();
        return tourId != null ? new Ooi(tourId, OoiType.TOUR) : null;
    }

    @Override
    public String getRelatedTourId() {
        // Only the first related id counts; the result is null when the list is missing or empty.
        return oois != null && oois.size() > 0 ? oois.get(0) : null;
    }

    /**
     * Passing null returns the first station's id. Otherwise returns the id of the station after
     * the matching one: stations A, B, C with current B give C. The last station or an unknown id
     * gives null.
     */
    public String getNextStationId(String currentRelatedStationId) {
        String nextRelatedStationId = null;
        boolean takeNext = currentRelatedStationId == null; // Spezialfall: Start
        for (final Station station : getStations()) {
            if (takeNext) {
                nextRelatedStationId = station.getRelatedStationId();
                break;
            }
            // Station ids must be non-null, since equals is called on them.
            takeNext = station.getRelatedStationId().equals(currentRelatedStationId);
        }
        return nextRelatedStationId;
    }

    public ArrayList<Station> getStations() {
        // A missing list yields a new empty list, so adding to the result does not store any
        // stations.
        return stations != null ? stations : new ArrayList<Station>();
    }

    public String getQuestion(String relatedStationId) {
        final Station station = getStationById(relatedStationId);
        return station != null ? station.getQuestion() : "";
    }

    /**
     * Concatenates the hints from the first station up to and including the given one, skipping
     * null hints: hints x, y, z with the second id give xy. An id that matches no station returns
     * all hints joined.
     */
    public String getSolution(String relatedStationId) {
        // Hinweise aller Stationen bis einschließlich der angegebenen
        String solution = "";
        for (final Station station : getStations()) {
            if (station.getHint() != null) {
                solution += station.getHint();
            }

            if (station.getRelatedStationId().equals(relatedStationId)) {
                break;
            }
        }
        return solution;
    }

    public Station getStationById(String relatedStationId) {
        Station station = null;
        for (final Station s : getStations()) {
            if (s.getRelatedStationId().equals(relatedStationId)) {
                station = s;
                break;
            }
        }
        return station;
    }

    @OAModel
    public class Station {

        private String id;
        private String question;
        private String hint;
        private ArrayList<Choice> choices;

        public Station() {
        }

        public String getRelatedStationId() {
            return id;
        }

        public String getQuestion() {
            return question != null ? question : "";
        }

        public String getHint() {
            return hint;
        }

        public boolean hasChoices() {
            return choices != null && choices.size() > 0;
        }

        public ArrayList<Choice> getChoices() {
            return choices != null ? choices : new ArrayList<Choice>();
        }

    }

    @OAModel
    public class Choice {

        private String choice;
        private Boolean isAnswer;

        public String getChoice() {
            return choice != null ? choice : "";
        }

        public boolean isAnswer() {
            // A missing flag counts as not the answer.
            return isAnswer != null && isAnswer.booleanValue();
        }

    }

}
