package de.mirorix.community;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import com.zendelix.framework.views.FloatingLabelLayout;

import com.zendelix.eggental.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.application.Services;
import de.mirorix.stubserver.ContentStubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static de.mirorix.community.StandInSession.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community screen opens on its intro; a login without a password is refused with a message
 * before any request is sent, and the next login form shows the stored choice of not keeping the
 * login data; a wrong password gets the server's refusal shown, the right one logs in and leads on
 * to the own profile; a registration is activated by the mail's link, which
 * the app opens as a deep link; a forgotten password is set anew through the mailed link (the
 * content server's stand-in answers and keeps the mail).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommunityActivityTest {

    private static ContentStubServer server;

    /** Per test, as the password reset changes the account's password. */
    @Before
    public void startStandIn() throws Exception {
        server = ContentStubServer.start(0);
        server.trustInThisJvm();
        server.routeHostsHere();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    @Test
    public void loginWithoutPasswordAsksForEmailAndPassword() {
        // setup() drives the activity through create, start and resume; idling the looper then
        // runs any posted fragment transaction, so the container already holds the intro.
        CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(IntroFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());

        View login = openLogin(activity);
        ((FloatingLabelLayout) login.findViewById(R.id.login_email_edit)).getEditText().setText("hiker@example.org");
        ((CheckBox) login.findViewById(R.id.login_keep_checkbox)).setChecked(false);
        // No wait follows the click: the toast is asserted at once, so the refusal must be raised
        // on the click itself, before any request.
        login.findViewById(R.id.login_button).performClick();

        assertEquals(activity.getString(R.string.Bitte_gib_eine_Emailadresse_und_ein_Passwort_an), ShadowToast.getTextOfLatestToast());
        // the choice not to keep the login data is shown again on the next visit
        View again = openLogin(Robolectric.buildActivity(CommunityActivity.class).setup().get());
        // A second, freshly built activity is used, so the unchecked box can only come from data
        // stored outside the first activity.
        assertFalse(((CheckBox) again.findViewById(R.id.login_keep_checkbox)).isChecked());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensTheOwnProfile() throws Exception {
        final CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        View login = openLogin(activity);

        fill(login, "anna.berger@example.org", "Latemar-2025");
        login.findViewById(R.id.login_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Any toast ends the wait; the assertion below then checks that it is the refusal
                // and not some other message.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(activity.getString(R.string.Das_Passwort_ist_falsch), ShadowToast.getTextOfLatestToast());
        assertFalse(Services.getCommunityManager().isLoggedIn());

        // The same login view is filled again, since a refused login leaves the form in place.
        fill(login, "anna.berger@example.org", "Latemar-2026");
        login.findViewById(R.id.login_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity removes the intent, unlike the peek in the wait above.
        Intent profile = shadowOf(activity).getNextStartedActivity();

        assertTrue(Services.getCommunityManager().isLoggedIn());
        assertEquals(CommunityProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Robolectric does not start the profile on its own, so it is built from the captured
        // intent; its title must come from the logged-in account.
        CommunityProfileActivity shown = Robolectric.buildActivity(CommunityProfileActivity.class, profile).setup().get();
        assertEquals("Anna Berger", shown.getSupportActionBar().getTitle().toString());
    }

    private static View openLogin(CommunityActivity activity) {
        // Idles first so that a fragment transaction still pending from setup is committed and the
        // intro's button can be found.
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.intro_login_button).performClick();
        // The click replaces the container's fragment; idling commits that, so the returned view
        // is the login form and not the intro.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /**
     * Overwrites both fields, so a second call on the same form replaces the earlier attempt.
     */
    private static void fill(View login, String email, String password) {
        ((FloatingLabelLayout) login.findViewById(R.id.login_email_edit)).getEditText().setText(email);
        ((FloatingLabelLayout) login.findViewById(R.id.login_password_edit)).getEditText().setText(password);
    }

    @Test
    public void registeringThenOpeningTheActivationLinkLogsIn() throws Exception {
        final CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        current(activity).findViewById(R.id.intro_register_button).performClick();
        ShadowLooper.idleMainLooper();
        View form = current(activity);
        text(form, R.id.register_firstname_edit, "Luis");
        text(form, R.id.register_lastname_edit, "Trenker");
        text(form, R.id.register_email_edit, "luis.trenker@example.org");
        text(form, R.id.register_password_edit, "Dolomiten-1");
        text(form, R.id.register_password_repeat_edit, "Dolomiten-1");
        form.findViewById(R.id.register_button).performClick();
        // The click only shows the terms; idling commits that fragment before its confirm button
        // is looked up.
        ShadowLooper.idleMainLooper();
        // the terms are shown; accepting them sends the registration
        current(activity).findViewById(R.id.confirm_button).performClick();
        // the registration's answer leads to the screen that waits for the activation
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoadingFragment;
            }
        });

        // the mail's link activates the account on the server, which sends the browser on to the app
        HttpURLConnection browser = (HttpURLConnection) new URL(server.getCommunity().getMailLink("luis.trenker@example.org")).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read; the target
        // has the app's scheme, not http.
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location")));
        // Resolving the intent checks that the app's declared intent filters send the link to
        // CommunityActivity.
        assertEquals(CommunityActivity.class.getName(), activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // A new activity started with the link stands in for the app being opened from the
        // browser.
        final CommunityActivity activated = Robolectric.buildActivity(CommunityActivity.class, link).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activated).peekNextStartedActivity() != null;
            }
        });
        assertTrue(Services.getCommunityManager().isLoggedIn());
        // The activated account is logged in under its email address.
        assertEquals("luis.trenker@example.org", Services.getCommunityManager().getUserName());
    }

    @Test
    public void aForgottenPasswordIsSetAnewThroughTheMailedLink() throws Exception {
        final CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        View login = openLogin(activity);
        login.findViewById(R.id.login_forgot_password_button).performClick();
        ShadowLooper.idleMainLooper();
        text(current(activity), R.id.user_email_edit, "anna.berger@example.org");
        current(activity).findViewById(R.id.user_reset_button).performClick();
        // the answer comes after the mail is sent
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.Passwort_zurueckgesetzt).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        final CommunityActivity reset = Robolectric.buildActivity(CommunityActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(server.getCommunity().getMailLink("anna.berger@example.org")))).setup().get();
        ShadowLooper.idleMainLooper();
        View form = current(reset);
        text(form, R.id.reset_password_edit, "Rotwand-2027");
        text(form, R.id.reset_password_repeat_edit, "Rotwand-2027");
        // The reset toast is already the latest one, so the wait counts toasts instead; for
        // example, with 3 shown before the click it waits for a 4th.
        final int toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.reset_password_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        assertEquals(reset.getString(R.string.Das_neue_Passwort_wurde_erfolgreich_gesetzt_), ShadowToast.getTextOfLatestToast());

        StandInSession.login("anna.berger@example.org", "Rotwand-2027");
    }

    @Test
    public void anActivationLinkWithoutKeptLoginDataShowsTheLoginForm() {
        // The activation link carries no query here, and a fresh test has no kept login data, so
        // the screen must fall back to the login form.
        CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("eggental://community/activate"))).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
    }

    @Test
    public void aResetLinkWithoutItsHashClosesTheScreen() {
        CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("eggental://community/resetpassword"))).setup().get();
        // Checked right after setup, with no idling, so the screen finishes while it is being
        // created.
        assertTrue(activity.isFinishing());
    }

    /**
     * Valid only after the looper has been idled following the last screen change; before that it
     * may return the previous fragment's view.
     */
    private static View current(CommunityActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static void text(View form, int id, String value) {
        ((FloatingLabelLayout) form.findViewById(id)).getEditText().setText(value);
    }
}
