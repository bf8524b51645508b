/*
 * Maps a failed community API result to a CommunityError. Only a CUSTOM status has its message
 * text compared with the ErrorType messages. Any other status, or a text that matches no type,
 * gives an error carrying that status and the failure message of the action being attempted.
 */
package de.mirorix.community;

import com.zendelix.eggental.R;

import de.mirorix.api.ApiResult;

/**
 * Turns the result of a failed community request into a CommunityError. A server error text
 * (status CUSTOM) that names a known error gives that error type; everything else gets a message
 * by status, with the action's own message as the fallback.
 */
public class ErrorFactory {

    /**
     * Each action carries the message shown when the server gives no known error text.
     */
    public enum ErrorAction {
        LOGIN(R.string.Es_gab_ein_technisches_Problem_bei_der_Anmeldung),
        RESET_PASSWORD(R.string.Das_Passwort_konnte_nicht_zurueckgesetzt_werden),
        CHANGE_PASSWORD(R.string.Das_neue_Passwort_konnte_nicht_uebernommen_werden_),
        REGISTER(R.string.Registrierung_fehlgeschlagen_),
        ACTIVATION(R.string.Die_Aktivierung_konnte_nicht_durchgefuehrt_werden),
        UPDATE_PROFILE(R.string.Beim_Senden_der_Daten_trat_ein_Fehler_auf_),
        NEW_CONDITION(R.string.Beim_Senden_der_aktuellen_Bedingung_trat_ein_Fehler_auf_),
        DELETE_CONDITION(R.string.Die_aktuelle_Bedingung_konnte_nicht_geloescht_werden_),
        DELETE_TOUR(R.string.Die_Tour_konnte_nicht_geloescht_werden_);

        private int messageRes;

        private ErrorAction(int messageRes) {
            this.messageRes = messageRes;
        }

        public int getMessageRes() {
            return messageRes;
        }
    }

    public static CommunityError create(ErrorAction action, ApiResult result) {
        // Only CUSTOM results carry a server error text worth comparing.
        if (result.getStatus() == ApiResult.Status.CUSTOM) {
            for (CommunityError.ErrorType type : CommunityError.ErrorType.values()) {
                // Exact, case-sensitive equality. NONE is skipped so that no failure can turn into
                // "no error". A text equal to no type's message falls through to the status-based
                // error.
                if (type != CommunityError.ErrorType.NONE && type.getMessage().equals(result.getMessage())) {
                    return new CommunityError(type);
                }
            }
        }
        // Only failed requests come here, so even a SUCCESS status gets the action's failure
        // message.
        return new CommunityError(result.getStatus(), action.getMessageRes(), action.getMessageRes());
    }
}
