/*
 * Turns a failed community request into a string resource id to show the user, plus, when built
 * from an ErrorType, the server text that type stands for. One constructor takes a known ErrorType
 * and copies its resource id. The other maps an ApiResult.Status to a resource id and leaves the
 * type at NONE.
 */
package de.mirorix.community;

import com.zendelix.eggental.R;

import de.mirorix.api.ApiResult;

public class CommunityError {

    private ErrorType errorType;
    private int messageResId;

    public CommunityError(ErrorType errorType) {
        this.errorType = errorType;
        messageResId = errorType.getMessageRes();
    }

    /**
     * Status-based errors keep errorType NONE, so getMessage returns NONE's empty text and only
     * getMessageResId carries meaning. SUCCESS yields the caller's success id, and statuses
     * without a case here yield the default error id.
     */
    public CommunityError(ApiResult.Status status, int successMessageResId, int defaultErrorMessageResId) {
        errorType = ErrorType.NONE;

        switch (status) {
            case SUCCESS:
                messageResId = successMessageResId;
                break;

            case NO_NETWORK:
                messageResId = R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_;
                break;

            case INVALID_HTTP:
                messageResId = R.string.Es_gab_ein_technisches_Problem;
                break;

            case EMPTY_RESULT:
            case NO_VALID_RESULT:
            case INTERNAL_ERROR:
                messageResId = R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_;
                break;

            default:
                messageResId = defaultErrorMessageResId;
        }
    }

    public int getMessageResId() {
        return messageResId;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    /**
     * Returns the text stored with the type, not the text behind the resource id.
     */
    public String getMessage() {
        return getErrorType().getMessage();
    }

    public enum ErrorType {

        /**
         * NONE pairs an empty text with resource id 0, so a CommunityError built from it has no
         * message resource.
         */
        NONE("", 0),

        RESET_WRONG_EMAIL_MISSPELLED("username unkown", R.string.Die_Emailadresse_ist_falsch),

        RESET_WRONG_EMAIL("username unknown", R.string.Die_Emailadresse_ist_falsch),

        RESET_INVALID_HASH_KEY("hashkey invalid", R.string.Das_Passwort_konnte_nicht_zurueckgesetzt_werden),

        LOGIN_WRONG_EMAIL("sth went wrong", R.string.Die_Emailadresse_ist_falsch),

        BAD_SECRET("bad secret", R.string.Es_gab_ein_technisches_Problem_bei_der_Anmeldung),

        ACCESS_LOCKED("user not active - accept tos", R.string.Account_nicht_aktiviert),

        ALREADY_REGISTERED("email in use", R.string.Diese_EMail_ist_bereits_in_der_zendelix_Community_registriert_),

        WRONG_EMAIL("wrong email", R.string.Die_Emailadresse_ist_falsch),
        WRONG_PASSWORD("wrong password", R.string.Das_Passwort_ist_falsch);

        /**
         * Each constant pairs the server's message text with the string resource to show for it;
         * several texts share one resource.
         */
        private String message;
        private int messageRes;

        private ErrorType(String message, int messageRes) {
            this.message = message;
            this.messageRes = messageRes;
        }

        public String getMessage() {
            return message;
        }

        public int getMessageRes() {
            return messageRes;
        }

    }

}
