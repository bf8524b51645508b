/*
 * Drives the community screens against ContentStubServer after logging in through StandInSession
 * before every test, then checks the outcome in the UI or by asking the server directly with
 * StandInSession.call. Activities are built by Robolectric from the intents the app started, which
 * are taken from the shadow activity. Dialogs are reached through the latest dialog or the host's
 * AlertDialogFragment, and the main looper is idled so posted work runs. Work that finishes in the
 * background is awaited by polling a condition rather than checked once.
 */
package de.mirorix.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.zendelix.eggental.R;
import com.zendelix.framework.menutree.MenuTree;
import com.zendelix.framework.views.FloatingLabelLayout;
import com.zendelix.geocoding.GeocodedPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.FragmentDisplayActivity;
import de.mirorix.application.Services;
import de.mirorix.links.CommunityMenuHandler;
import de.mirorix.links.DeepLinkHandler;
import de.mirorix.stubserver.ContentStubServer;
import de.mirorix.tools.CameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static de.mirorix.community.StandInSession.await;
import static de.mirorix.community.StandInSession.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The logged-in user's jobs against the content server's stand-in: editing and saving the own
 * profile, changing the password, logging out, looking at another user's profile (showuser://),
 * writing a comment (addcomment://) and a condition (addcondition://) about an object and
 * deleting an own condition (deleteobject://); what was sent is read back from the server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommunityAccountTest {

    /**
     * A new server for each test. The counts the tests wait for, such as exactly one comment,
     * assume each test starts from the server's initial data.
     */
    private ContentStubServer server;

    @Before
    public void startStandInAndLogIn() throws Exception {
        server = ContentStubServer.start(0);
        server.trustInThisJvm();
        server.routeHostsHere();
        // Logging in before any screen is built means every activity starts with an active
        // session.
        StandInSession.login("anna.berger@example.org", "Latemar-2026");
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    @Test
    public void anEditedProfileIsSavedToTheServer() throws Exception {
        // The intent for the logged-in user's own profile settings.
        Intent own = CommunityMenuHandler.ownProfileIntent(RuntimeEnvironment.getApplication());
        CommunityAccountActivity account = Robolectric.buildActivity(CommunityAccountActivity.class, own).setup().get();
        ((FloatingLabelLayout) account.findViewById(R.id.aboutme_edit)).getEditText().setText("Lieber am Abend unterwegs.");

        // The save item is clicked directly with a null mode, without going through a menu view.
        account.onActionItemClicked(null, new RoboMenuItem(R.id.save_menu_item));

        // The save reaches the server in the background, so the server's aboutMe field is polled
        // until it holds the new text.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Lieber am Abend unterwegs.".equals(profileOnServer().get("aboutMe").getAsString());
            }
        });
        // The last name was not edited. It must keep its server value after the save, showing
        // untouched fields are sent along.
        assertEquals("Berger", profileOnServer().get("lastname").getAsString());
    }

    @Test
    public void theProfilePictureAndBackgroundAreSetFromLibraryAndCameraAndDeleted() throws Exception {
        // Permissions and mounted storage are set up before any picker is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent own = CommunityMenuHandler.ownProfileIntent(RuntimeEnvironment.getApplication());
        CommunityAccountActivity account = Robolectric.buildActivity(CommunityAccountActivity.class, own).setup().get();
        // An 8 by 8 PNG in the files directory is the file the library pick returns, by file URI.
        File picture = new File(account.getFilesDir(), "gipfel.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // the picture from the library; the background's library cancelled, then from the camera
        Intent library = pick(account, R.id.profile_image, 1);
        // Option 1 of the picture picker starts a chooser whose wrapped intent is
        // ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) library.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(account).receiveResult(library, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Cancelling leaves the background unset, and the background icon stays visible.
        shadowOf(account).receiveResult(pick(account, R.id.background_image, 1), Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, account.findViewById(R.id.background_icon).getVisibility());
        // Option 0 opens CameraActivity. Its own request is answered with a bitmap under "data",
        // and its result is then handed to the account screen.
        Intent toCamera = pick(account, R.id.background_image, 0);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        shadowOf(account).receiveResult(toCamera, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        // Once a background is set, its icon hides.
        assertEquals(View.GONE, account.findViewById(R.id.background_icon).getVisibility());

        // both went up and stay there (the picked ones are not deleted after the upload)
        Intent reloaded = saveAndReload(account);
        UserProfile shown = reloaded.getParcelableExtra("userprofile");
        // The profile shown after reload must carry the same image id the server stores.
        assertEquals(profileOnServer().get("imageId").getAsString(), shown.getProfileImageId());
        assertTrue(shown.hasCustomBackgroundImage() && profileOnServer().has("backgroundImageId"));

        // the settings again show the background; "Bild loeschen" for the picture
        account = Robolectric.buildActivity(CommunityAccountActivity.class, reloaded).setup().get();
        assertEquals(View.GONE, account.findViewById(R.id.background_icon).getVisibility());
        // Option 2 deletes the picture. It starts nothing, so the returned intent is ignored.
        pick(account, R.id.profile_image, 2);
        shown = saveAndReload(account).getParcelableExtra("userprofile");
        // After saving, the picture is gone both locally and on the server, while the background
        // stays in both places.
        assertFalse(shown.hasCustomProfileImage() || profileOnServer().has("imageId"));
        assertTrue(shown.hasCustomBackgroundImage() && profileOnServer().has("backgroundImageId"));
    }

    @Test
    public void theSportsMenuOffersThePlatformsSportsWithTheOwnChecked() throws Exception {
        Intent own = CommunityMenuHandler.ownProfileIntent(RuntimeEnvironment.getApplication());
        CommunityAccountActivity account = Robolectric.buildActivity(CommunityAccountActivity.class, own).setup().get();

        // The click starts the sports picker for a result, which carries its choices as a menu
        // tree.
        account.findViewById(R.id.activities).performClick();

        MenuTree sports = shadowOf(account).getNextStartedActivityForResult().intent.getParcelableExtra("menu_tree");
        // Three sports are offered, and the paths of the user's own sports, "1" and "2", come
        // checked.
        assertEquals(3, sports.getChildCount());
        assertEquals(java.util.Arrays.asList("1", "2"), sports.collectCheckedPaths());
    }

    @Test
    public void aQualificationGroupListsItsQualificationsWithTheOwnChecked() throws Exception {
        Intent own = CommunityMenuHandler.ownProfileIntent(RuntimeEnvironment.getApplication());
        CommunityAccountActivity account = Robolectric.buildActivity(CommunityAccountActivity.class, own).setup().get();

        account.findViewById(R.id.select_qualifications_layout).performClick();
        // Idling lets the qualification dialog show before its first group is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);

        MenuTree bergsport = shadowOf(account).getNextStartedActivityForResult().intent.getParcelableExtra("menu_tree");
        assertEquals(2, bergsport.getChildCount());
        // The chosen group's tree has two qualifications, and only id 2 is checked.
        assertEquals(java.util.Arrays.asList(2), bergsport.collectCheckedIds(true));
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() throws Exception {
        Intent own = CommunityMenuHandler.ownProfileIntent(RuntimeEnvironment.getApplication());
        CommunityAccountActivity account = Robolectric.buildActivity(CommunityAccountActivity.class, own).setup().get();

        account.onActionItemClicked(null, new RoboMenuItem(R.id.logout_menu_item));

        // Logout clears the token in the background, so await polls until the token is empty.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Services.getCommunityManager().getToken().isEmpty();
            }
        });
        assertFalse(Services.getCommunityManager().isLoggedIn());
        // No account may remain in AccountManager after logout.
        assertEquals(0, android.accounts.AccountManager.get(account).getAccounts().length);
    }

    @Test
    public void theOwnPasswordIsChangedFromTheProfile() throws Exception {
        Intent own = CommunityMenuHandler.ownProfileIntent(RuntimeEnvironment.getApplication());
        CommunityProfileActivity profile = Robolectric.buildActivity(CommunityProfileActivity.class, own).setup().get();
        android.view.Menu menu = shadowOf(profile).getOptionsMenu();
        // The menu item is found by its title text rather than its id, then clicked through the
        // shadow.
        for (int i = 0; i < menu.size(); i++) {
            if (profile.getString(R.string.Passwort_aendern).equals(menu.getItem(i).getTitle().toString())) {
                shadowOf(profile).clickMenuItem(menu.getItem(i).getItemId());
            }
        }
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((FloatingLabelLayout) change.findViewById(R.id.password_old_edit)).getEditText().setText("Latemar-2026");
        ((FloatingLabelLayout) change.findViewById(R.id.password_new_edit)).getEditText().setText("Schlern-2027");
        ((FloatingLabelLayout) change.findViewById(R.id.password_new_repeat_edit)).getEditText().setText("Schlern-2027");
        // The toast count is taken before the click, so await waits for a new toast rather than an
        // older one.
        final int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        change.findViewById(R.id.password_change_button).performClick();

        await(new Callable<Boolean>() {
            public Boolean call() {
                return org.robolectric.shadows.ShadowToast.shownToastCount() > toasts;
            }
        });
        assertEquals(change.getString(R.string.Das_neue_Passwort_wurde_erfolgreich_gesetzt_), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Services.getCommunityManager().clearUserData();
        // Clearing local user data and logging in with the new password shows the server accepted
        // the change.
        StandInSession.login("anna.berger@example.org", "Schlern-2027");
    }

    @Test
    public void anotherUsersProfileOpensFromItsLink() throws Exception {
        final BaseActivity main = hostScreen();

        // The profile screen starts only after the user is loaded, so startedFrom waits for it.
        DeepLinkHandler.handleUrl(main, "showuser://7001");

        Intent profile = startedFrom(main);
        CommunityProfileActivity shown = Robolectric.buildActivity(CommunityProfileActivity.class, profile).setup().get();
        assertEquals("Anna Berger", shown.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aLinkToAnUnknownUserShowsTheLoadingErrorOnly() throws Exception {
        final BaseActivity main = hostScreen();

        // An unknown user id ends in the loading-error toast.
        DeepLinkHandler.handleUrl(main, "showuser://9999");

        await(new Callable<Boolean>() {
            public Boolean call() {
                return main.getString(R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After idling, no activity was started, so the toast is the only reaction.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aCommentIsSentForItsObject() throws Exception {
        BaseActivity main = hostScreen();
        // The link carries the object id. The started CommentActivity is built from the captured
        // intent.
        DeepLinkHandler.handleUrl(main, "addcomment://1002");
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, startedFrom(main)).setup().get();

        ((FloatingLabelLayout) comment.findViewById(R.id.comment_description_edit)).getEditText().setText("Oben noch Schnee.");
        ((RatingBar) comment.findViewById(R.id.comment_assessment)).setRating(4);
        comment.findViewById(R.id.comment_send_button).performClick();

        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The user's comment list on the server is polled until exactly one comment is
                // there.
                return StandInSession.call(server, "GET", "user/7001/comments", null).getAsJsonArray("comment").size() == 1;
            }
        });
        JsonObject sent = call(server, "GET", "user/7001/comments", null).getAsJsonArray("comment").get(0).getAsJsonObject();
        // relatedData must be the object id from the link.
        assertEquals("1002", sent.get("relatedData").getAsString());
        assertEquals("Oben noch Schnee.", sent.get("description").getAsString());
    }

    @Test
    public void aConditionIsSentWithItsPlace() throws Exception {
        BaseActivity main = hostScreen();
        DeepLinkHandler.handleUrl(main, "addcondition://1002");
        ConditionActivity condition = Robolectric.buildActivity(ConditionActivity.class, startedFrom(main)).setup().get();

        ((EditText) condition.findViewById(R.id.condition_title_edit)).setText("Vereister Steig");
        ((EditText) condition.findViewById(R.id.condition_description_edit)).setText("Steigeisen mitnehmen.");
        // the day of inspection: "Gestern" among the last seven days
        condition.findViewById(R.id.condition_date_button).performClick();
        // Idling lets the date choices show before the child at index 1, yesterday, is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.view.ViewGroup) condition.findViewById(R.id.fragment_date_selection_items)).getChildAt(1).performClick();
        // A manual place at 46.41, 11.58. Without a place, the condition is refused, as the last
        // test shows.
        condition.onAddressSelected(GeocodedPoint.createManual(46.41, 11.58));
        condition.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu_item));

        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return StandInSession.call(server, "GET", "user/7001/conditions", null).getAsJsonArray("data").size() == 1;
            }
        });
        String id = call(server, "GET", "user/7001/conditions", null).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // The condition's own object is fetched to read its dayOfInspection.
        String day = call(server, "GET", "project/p/oois/" + id, null).getAsJsonArray("result").get(0).getAsJsonObject().get("dayOfInspection").getAsString();
        // The first ten characters are the date part, compared with yesterday in UTC.
        assertEquals(java.time.LocalDate.now(java.time.ZoneOffset.UTC).minusDays(1).toString(), day.substring(0, 10));
    }

    @Test
    public void aConditionPlacedByGpsIsReadBackAtItsPlace() throws Exception {
        // Built without an intent, so there is no object id and the place comes only from the
        // location.
        ConditionActivity condition = Robolectric.buildActivity(ConditionActivity.class).setup().get();
        ((EditText) condition.findViewById(R.id.condition_title_edit)).setText("Vereister Steig");
        ((EditText) condition.findViewById(R.id.condition_description_edit)).setText("Steigeisen mitnehmen.");
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(46.41585);
        fix.setLongitude(11.58);
        fix.setAltitude(2011);
        condition.onAddressSelected(GeocodedPoint.createManualFromLocation(fix));
        condition.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu_item));

        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return StandInSession.call(server, "GET", "user/7001/conditions", null).getAsJsonArray("data").size() == 1;
            }
        });
        String id = call(server, "GET", "user/7001/conditions", null).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // The latitude read back through ApiClient must match the fix within 1e-9.
        assertEquals(46.41585, de.mirorix.api.ApiClient.getInstance(condition).getDetailedTourOrPoi(id).getLatitude(), 1e-9);
    }

    @Test
    public void anOwnConditionIsDeletedAfterConfirmation() throws Exception {
        // The condition is created directly on the server. Its geometry gives longitude first,
        // then latitude.
        String id = call(server, "PUT", "condition", "{\"title\":\"Vereister Steig\",\"geometry\":\"11.58,46.41\"}").get("id").getAsString();
        final BaseActivity host = hostScreen();

        DeepLinkHandler.handleUrl(host, "deleteobject://" + id);
        // The link first asks for confirmation; the positive button starts the deletion.
        clickPositive(host);

        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return StandInSession.call(server, "GET", "user/7001/conditions", null).getAsJsonArray("data").size() == 0;
            }
        });
        // the result's OK leads back home
        await(new Callable<Boolean>() {
            // The result dialog appears only after the server answers, so await polls until it is
            // showing.
            public Boolean call() {
                return dialogOf(host) != null && dialogOf(host).isShowing();
            }
        });
        clickPositive(host);
        // That dialog's positive button finishes the host screen.
        assertTrue(host.isFinishing());
    }

    @Test
    public void anOwnConditionsDetailsLinkItsDeletion() throws Exception {
        String id = call(server, "PUT", "condition", "{\"title\":\"Vereister Steig\",\"geometry\":\"11.58,46.41\"}").get("id").getAsString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), de.mirorix.activities.DetailsTabActivity.class);
        // Details open for the new condition, given by its id and type CONDITION.
        intent.putExtra("ooi", new de.mirorix.objects.Ooi(id, de.mirorix.objects.OoiType.CONDITION));
        final de.mirorix.activities.DetailsTabActivity details = Robolectric.buildActivity(de.mirorix.activities.DetailsTabActivity.class, intent).setup().get();
        // The page is the first child of the first child of the content view.
        final android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) ((android.view.ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);

        await(new Callable<Boolean>() {
            public Boolean call() {
                // The page counts as loaded once its HTML contains the condition's title.
                return shadowOf(page).getLastLoadDataWithBaseURL() != null && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Vereister Steig");
            }
        });
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("href=\"deleteobject://" + id + "\""));
        // Passing the link to the page's WebViewClient, as a tap would, must open the confirmation
        // dialog on the details screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "deleteobject://" + id);
        assertTrue(dialogOf(details).isShowing());
    }

    @Test
    public void aConditionWithoutPlaceIsNotSent() throws Exception {
        ConditionActivity condition = Robolectric.buildActivity(ConditionActivity.class).setup().get();
        ((EditText) condition.findViewById(R.id.condition_title_edit)).setText("Vereister Steig");

        // Only a title is set, so saving must stop with the no-place toast.
        condition.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu_item));

        assertEquals(condition.getString(R.string.Es_wurde_kein_Ort_fuer_die_aktuelle_Bedingung_festgelegt_),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    private static android.support.v7.app.AlertDialog dialogOf(BaseActivity host) {
        // Pending transactions run first, so a dialog fragment that was just shown is in the list.
        // If several AlertDialogFragments are present, the last one found wins, and the result is
        // null when there are none.
        host.getSupportFragmentManager().executePendingTransactions();
        android.support.v7.app.AlertDialog dialog = null;
        for (android.support.v4.app.Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.zendelix.framework.dialog.AlertDialogFragment) {
                dialog = (android.support.v7.app.AlertDialog) ((com.zendelix.framework.dialog.AlertDialogFragment) fragment).getDialog();
            }
        }
        return dialog;
    }

    private static void clickPositive(BaseActivity host) {
        // Fails with a NullPointerException when no dialog fragment is present. Idling runs what
        // the click posted.
        dialogOf(host).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A screen whose page carries the link (the links come from the web pages of the details). */
    private static BaseActivity hostScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentDisplayActivity.class);
        // A plain support Fragment as content, so the screen does nothing but host the link
        // handling.
        intent.putExtra("fragment_class", android.support.v4.app.Fragment.class.getName());
        return Robolectric.buildActivity(FragmentDisplayActivity.class, intent).setup().get();
    }

    /** Taps the picture and picks an option of its picker; what that started for a result, if anything. */
    private static Intent pick(CommunityAccountActivity account, int picture, int option) {
        account.findViewById(picture).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The picker dialog is the latest one shown after idling, and option is the index of the
        // row clicked.
        shadowOf(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(option);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(account).getNextStartedActivityForResult();
        // Null when the option started nothing, as deleting the picture does.
        return started != null ? started.intent : null;
    }

    /** Saves the settings; the own profile the app opens again once the server answered. */
    private static Intent saveAndReload(CommunityAccountActivity account) throws Exception {
        // Earlier started activities are cleared, so startedFrom returns the one the save leads
        // to.
        shadowOf(account).clearNextStartedActivities();
        account.onActionItemClicked(null, new RoboMenuItem(R.id.save_menu_item));
        return startedFrom(account);
    }

    private JsonObject profileOnServer() throws Exception {
        // In these tests, user/7001 is the logged-in account's profile on the server.
        return StandInSession.call(server, "GET", "user/7001", null);
    }

    private static Intent startedFrom(final BaseActivity main) throws Exception {
        // await polls until the activity was started, since it may start only after background
        // work.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity consumes the intent, so each call returns the next one started.
        return shadowOf(main).getNextStartedActivity();
    }
}
