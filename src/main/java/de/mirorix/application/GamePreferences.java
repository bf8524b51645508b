package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Preferences for storing information about the current state of a running game
 */
public class GamePreferences extends BasePreferences {

    private static final String PREF_CURRENT_STATION_ID = "currentstationid";
    private static final String PREF_ACTIVATED_STATION_IDS = "activatedstationids";
    private static final String PREF_HINT = "hint";
    private static final String PREF_GAME_STATE = "gamestate";
    private static final String PREF_STATION_STATE = "stationstate_";
    private static final String PREF_MAIL_SENT = "sendmailsucceeded";

    public GamePreferences(final Context context, final String adventureId) {
        // Each adventure gets its own preference file, so reset() and all state below apply to one
        // adventure only.
        super(context, "GEOGAME_PREFERENCES_" + adventureId);
    }

    /**
     * Resets the game data
     */
    public void reset() {
        // Clears every key in this adventure's file, including the mail flag and the activated
        // station IDs.
        clearAll();
    }

    /**
     * Marks the game as started
     */
    public void startGame() {
        // Once the game state is ANSWERED_QUIZ, starting or pausing leaves it unchanged. Only
        // setQuizHint, markStationReached or reset change it from there.
        if (!isQuizAnswered()) {
            saveGameState(GameState.STARTED);
        }
    }

    /**
     * Marks the game as paused
     */
    public void pauseGame() {
        if (!isQuizAnswered()) {
            saveGameState(GameState.PAUSED);
        }
    }

    /**
     * Sets the hint for the found Station and marks the Quiz as answered
     *
     * @param hint The hint text
     */
    public void setQuizHint(final String hint) {
        // This is the only place the game-level state becomes ANSWERED_QUIZ. answerQuiz() changes
        // only the station state.
        saveGameState(GameState.ANSWERED_QUIZ);
        putString(PREF_HINT, hint);
    }

    /**
     * Marks the quiz mail as 'sent'
     */
    public void markMailSent() {
        putBoolean(PREF_MAIL_SENT, true);
    }

    /**
     * Check if a quiz mail was sent already.
     *
     * @return <code>true</code> if a mail was sent already,
     * <code>false</code> if no quiz mail was sent so far
     */
    public boolean isMailSent() {
        return getBoolean(PREF_MAIL_SENT, false);
    }

    /**
     * The hint for the last found Station
     *
     * @return The hint String or <code>null</code> if no hint was entered yet
     */
    public String getHint() {
        return getString(PREF_HINT, null);
    }

    /**
     * Sets the current Station ID and marks the Game as running
     *
     * @param stationId The station id to set as next, not <code>null</code>
     */
    public void setCurrentStation(final String stationId) {
        //set the station and mark with "started"
        putString(PREF_CURRENT_STATION_ID, stationId);
        // The station ID must be stored first, because setCurrentState builds its key from
        // getCurrentStationId(). This overwrites any earlier state of that station, including
        // ANSWERED_QUIZ. The game-level state is left as it is.
        setCurrentState(GameState.STARTED);

        //store the station id in the list of ids we started a quiz for
        Set<String> stationIds = loadActivatedStationIds();
        // The set is written back only when the ID is new, so activating the same station again
        // stores nothing.
        if (!stationIds.contains(stationId)) {
            stationIds.add(stationId);
            putStringSet(PREF_ACTIVATED_STATION_IDS, stationIds);
        }
    }

    /**
     * Sets the current Station state and the Game state to "found"
     */
    public void markStationReached() {
        // Both states are set. The game-level write also replaces a previous ANSWERED_QUIZ.
        setCurrentState(GameState.REACHED_STATION);
        saveGameState(GameState.REACHED_STATION);
    }

    /**
     * Marks the quiz of the current Station as answered and pauses the game
     */
    public void answerQuiz() {
        setCurrentState(GameState.ANSWERED_QUIZ);
        // Sets the game state to PAUSED, unless the game state is already ANSWERED_QUIZ.
        pauseGame();
    }

    /**
     * Check if the Game was started and the Quiz still unanswered.
     *
     * @return <code>true</code> if the Game was started, <code>false</code> otherwise
     */
    public boolean hasGameStarted() {
        // True for the game states STARTED, PAUSED and REACHED_STATION.
        return !loadGameState().equals(GameState.NEW) && !isQuizAnswered();
    }

    /**
     * Check if the current quiz is marked as 'paused'
     *
     * @return <code>true</code> if the game was marked as 'paused', <code>false</code> otherwise
     */
    public boolean isPaused() {
        return loadGameState().equals(GameState.PAUSED);
    }

    /**
     * Check if the Game properties signal that the Game is currently running,
     * which is the state "started" and not in "paused"
     *
     * @return <code>true</code> if the game is currently running, <code>false</code> otherwise
     */
    public boolean isGameRunning() {
        // True only for the game states STARTED and REACHED_STATION.
        return hasGameStarted() && !isPaused() && !isQuizAnswered();
    }

    /**
     * Check if the Game properties signal that the Quiz was answered
     *
     * @return <code>true</code> if the current quiz was solved, <code>false</code> otherwise
     */
    public boolean isQuizAnswered() {
        return loadGameState().equals(GameState.ANSWERED_QUIZ);
    }

    /**
     * Check if the Game properties signal that the Game is currently running,
     * which means the game was started but the station was not reached yet
     *
     * @return <code>true</code> if the game is currently running, <code>false</code> otherwise
     */
    public boolean isStarted() {
        // Reads the current station's state, not the game state. With no current station the key
        // is "stationstate_null", which reads as NEW.
        return loadCurrentState().equals(GameState.STARTED);
    }

    /**
     * Check if the Game properties signal that the current Station was reached
     *
     * @return <code>true</code> if the current station was found, <code>false</code> otherwise
     */
    public boolean isStationReached() {
        return loadCurrentState().equals(GameState.REACHED_STATION);
    }

    /**
     * Check if the Game properties signal that the given Station was already reached
     * or its quiz answered.
     *
     * @param stationId The ID of the station to ask
     * @return <code>true</code> if the station is already found, <code>false</code> otherwise
     */
    public boolean isStationReachedOrAnswered(final String stationId) {
        // A station that was never stored reads as NEW and returns false.
        GameState state = loadState(stationStateKey(stationId));
        return state.equals(GameState.REACHED_STATION) || state.equals(GameState.ANSWERED_QUIZ);
    }

    /**
     * Check if the Game properties signal that the given Station was already answered with a quiz
     *
     * @param stationId The ID of the station to ask
     * @return <code>true</code> if the station was already answered, <code>false</code> otherwise
     */
    public boolean isStationAnswered(final String stationId) {
        return loadState(stationStateKey(stationId)).equals(GameState.ANSWERED_QUIZ);
    }

    /**
     * Returns the list of station IDs that were set as current station
     *
     * @return The list of station IDs that were set as current station
     */
    public ArrayList<String> getActivatedStationIds() {
        // The list follows the set's iteration order, which the Set interface does not define.
        return new ArrayList<String>(loadActivatedStationIds());
    }

    /**
     * The ID of the currently active (i.e. last action performed) Station
     *
     * @return The station id or <code>null</code> if 'new station' method was not called yet
     */
    public String getCurrentStationId() {
        return getString(PREF_CURRENT_STATION_ID, null);
    }

    /**
     * Returns the OOI for the currently active station
     *
     * @return The OOI, its id is <code>null</code> if no Station id available (e.g. because 'new station'
     * method was not called yet)
     */
    public Ooi getCurrentOoi() {
        // The ID may be null if no station has been set.
        return new Ooi(getCurrentStationId(), OoiType.POI);
    }

    /**
     * Returns the key to store the state of a specific station under
     *
     * @param stationId The ID of the station, used to build the key
     * @return The state key for the given station id, not <code>null</code>
     */
    private static String stationStateKey(final String stationId) {
        // A null ID gives "stationstate_null" through Java string concatenation.
        return PREF_STATION_STATE + stationId;
    }

    /**
     * Returns a set of all station IDs that were set as current station
     *
     * @return The set of all station IDs that were set as current station, not <code>null</code>
     */
    private Set<String> loadActivatedStationIds() {
        // Returns an empty set when nothing is stored yet.
        return getStringSet(PREF_ACTIVATED_STATION_IDS, new HashSet<String>());
    }

    /**
     * Marks the current station with the given state
     *
     * @param state The state to set
     */
    private void setCurrentState(final GameState state) {
        //mark state of station
        saveState(stationStateKey(getCurrentStationId()), state);
    }

    /**
     * Returns the state of the current station
     *
     * @return The current state of the station
     */
    private GameState loadCurrentState() {
        return loadState(stationStateKey(getCurrentStationId()));
    }

    /**
     * Marks the current Game state with the given value
     *
     * @param state The state to set
     */
    private void saveGameState(final GameState state) {
        //mark state of Game
        saveState(PREF_GAME_STATE, state);
    }

    /**
     * Returns the Game state
     *
     * @return The current Game state
     */
    private GameState loadGameState() {
        return loadState(PREF_GAME_STATE);
    }

    /**
     * Returns the state for the given key
     *
     * @return The state for the given key
     */
    private GameState loadState(final String key) {
        // A missing key reads as 0, which is NEW. Unknown stored codes also become NEW through
        // fromCode.
        return GameState.fromCode(getInt(key, 0));
    }

    /**
     * Stores the given state under the given key
     *
     * @param key   The key to store state under
     * @param state The state to store
     */
    private void saveState(final String key, final GameState state) {
        // The numeric code is persisted, not the constant name, so renaming constants keeps old
        // data readable.
        putInt(key, state.getCode());
    }

    /**
     * Set of states used for per Station state management
     */
    private enum GameState {
        /**
         * These codes are stored in preferences. Changing or reusing a number would misread
         * existing saved games.
         */
        NEW(0),
        STARTED(1),
        PAUSED(2),
        REACHED_STATION(3),
        ANSWERED_QUIZ(4);

        private int code;

        /**
         * Constructor
         *
         * @param code The integer representation of the state
         */
        private GameState(int code) {
            this.code = code;
        }

        /**
         * Returns the integer representation
         *
         * @return The integer representation
         */
        public int getCode() {
            return code;
        }

        /**
         * Returns the Enum constant of that class for the given code
         *
         * @param code The state code to ask
         * @return The enum constant of this class, never <code>null</code>
         */
        public static GameState fromCode(final int code) {
            for (GameState state : values()) {
                if (state.getCode() == code) {
                    return state;
                }
            }
            // Unknown codes fall back to NEW, so callers never get null.
            return NEW;
        }
    }

}
