package de.mirorix.api;

/**
 * The various refresh modes supported by the API.
 *
 */
public enum RefreshMode {
    FROM_CACHE,
    REFRESH_OUTDATED,
    FORCE_REFRESH;

    public boolean resolveRefresh (boolean serverHint) {

        // FROM_CACHE never refreshes, FORCE_REFRESH always does, and REFRESH_OUTDATED follows the
        // server hint.
        switch (this) {
            case REFRESH_OUTDATED:
                // keep the given hint
                break;
            case FROM_CACHE:
                serverHint = false;
                break;
            case FORCE_REFRESH:
                serverHint = true;
                break;
            default:
                serverHint = false;
                break;
        }

        return serverHint;
    }


}
