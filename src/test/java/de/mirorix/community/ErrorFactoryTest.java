/*
 * Feeds ErrorFactory.create a result built from a bare server message, together with the action
 * that failed, and checks the error type and message resource it returns.
 */
package de.mirorix.community;

import com.zendelix.eggental.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.api.ApiResult;

import static org.junit.Assert.assertEquals;

/**
 * A failed request's server text becomes the known error the screens branch on; an unknown text
 * gets the failed action's own message.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorFactoryTest {

    @Test
    public void inactiveAccountAnswerIsTheLockedLoginError() {
        // The inactive-account text maps to ACCESS_LOCKED even though the action is a plain login.
        CommunityError error = ErrorFactory.create(ErrorFactory.ErrorAction.LOGIN,
                ApiResult.fromMessage("user not active - accept tos"));
        assertEquals(CommunityError.ErrorType.ACCESS_LOCKED, error.getErrorType());
        assertEquals(R.string.Account_nicht_aktiviert, error.getMessageResId());
    }

    @Test
    public void unknownServerTextFallsBackToTheActionsMessage() {
        CommunityError error = ErrorFactory.create(ErrorFactory.ErrorAction.DELETE_TOUR,
                ApiResult.fromMessage("something else"));
        // NONE, together with the action's own message, marks a text that matched no known error.
        assertEquals(CommunityError.ErrorType.NONE, error.getErrorType());
        assertEquals(R.string.Die_Tour_konnte_nicht_geloescht_werden_, error.getMessageResId());
    }
}
