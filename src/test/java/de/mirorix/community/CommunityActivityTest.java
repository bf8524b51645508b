package de.mirorix.community;

import android.view.View;
import com.zendelix.framework.views.FloatingLabelLayout;

import com.zendelix.eggental.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * The community screen opens on its intro; a login without a password is refused with a message
 * before any request is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

    @Test
    public void loginWithoutPasswordAsksForEmailAndPassword() {
        CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(IntroFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());

        activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.intro_login_button).performClick();
        ShadowLooper.idleMainLooper();
        View login = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ((FloatingLabelLayout) login.findViewById(R.id.login_email_edit)).getEditText().setText("hiker@example.org");
        login.findViewById(R.id.login_button).performClick();

        assertEquals(activity.getString(R.string.Bitte_gib_eine_Emailadresse_und_ein_Passwort_an), ShadowToast.getTextOfLatestToast());
    }
}
