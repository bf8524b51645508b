/*
 * Shows one community user's profile as a single scrollable text built from the parcelled
 * UserProfile. For the logged-in user's own profile it also puts a sync spinner and status into
 * the app bar and offers the settings and the password change in the menu. onCreate reads the
 * profile, and every other method relies on it. The sync indicator exists only for the own
 * profile, so onResume and onPause start and stop it only then. A RESULT_OK from the settings
 * screen closes this screen.
 */
package de.mirorix.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.application.Services;
import de.mirorix.navigation2.FragmentContainerActivity;
import de.mirorix.sync.SyncIndicator;

/**
 * Shows a community user's profile from the extras "userprofile", "qualifications" and "sports"
 * (links.CommunityMenuHandler). The logged-in user's own profile offers the settings, which open
 * CommunityAccountActivity with the same extras, and the change of the password
 * (ChangePasswordActivity).
 */
public class CommunityProfileActivity extends FragmentContainerActivity
{
    /**
     * Item ids checked only in onOptionsItemSelected; they need only differ from each other and
     * from the ids of the menu items super adds.
     */
    private static final int MENU_SETTINGS = 1;
    private static final int MENU_PASSWORD = 2;
    // Request code of CommunityAccountActivity; it answers RESULT_OK after a logout.
    private static final int REQUEST_SETTINGS = 1;

    /**
     * Read once in onCreate and never null afterwards; buildText, isOwnProfile and the title all
     * dereference it.
     */
    private UserProfile profile;
    // Set for the own profile: it shows the state of the account's sync.
    private SyncIndicator syncIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Precondition: the extra must be present, or setToolbarTitle below fails on a null
        // profile.
        profile = getIntent().getParcelableExtra("userprofile");

        setToolbarTitle(profile.getFullName());

        TextView text = new TextView(this);
        // Makes the web-link paragraphs from buildText clickable.
        text.setAutoLinkMask(Linkify.WEB_URLS);
        text.setText(buildText());

        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        ((ViewGroup) findViewById(R.id.fragment_container)).addView(scroll);

        // Decided once here; a login or logout while the screen is open does not add or remove the
        // indicator.
        if (isOwnProfile())
        {
            ProgressBar syncSpinner = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            syncSpinner.setIndeterminate(true);
            TextView syncStatus = new TextView(this);
            getAppBarLayout().addView(syncSpinner);
            getAppBarLayout().addView(syncStatus);
            syncIndicator = new SyncIndicator(this);
            syncIndicator.setSpinnerView(syncSpinner, false);
            syncIndicator.setSyncView(syncStatus, syncStatus);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Null for other users' profiles, where no indicator is built.
        if (syncIndicator != null)
        {
            syncIndicator.start();
        }
    }

    @Override
    protected void onPause()
    {
        // Stopped before super.onPause, the reverse of the order used in onResume.
        if (syncIndicator != null)
        {
            syncIndicator.stop();
        }
        super.onPause();
    }

    /**
     * Home region or town, the text about the user and the web links, one per paragraph; empty
     * fields are left out.
     */
    private String buildText()
    {
        StringBuilder text = new StringBuilder();
        // Home region wins whenever it is non-null, even if it is blank. With homeRegion null and
        // town "Bozen" the paragraph is "Bozen". With homeRegion "  " append drops it, and the
        // town is not used.
        append(text, profile.getHomeRegion() != null ? profile.getHomeRegion() : profile.getTown());
        append(text, profile.getAboutMe());
        append(text, profile.getWeb());
        append(text, profile.getFacebook());
        append(text, profile.getGoogle());
        append(text, profile.getTwitter());
        append(text, profile.getInstagram());
        append(text, profile.getYoutube());
        append(text, profile.getXing());
        append(text, profile.getLinkedIn());
        return text.toString();
    }

    /**
     * Skips null or blank values, trims the rest and puts an empty line between paragraphs.
     * Appending "a", " " and " b " gives "a\n\nb".
     */
    private static void append(StringBuilder text, String value)
    {
        if (value != null && value.trim().length() > 0)
        {
            if (text.length() > 0)
            {
                text.append("\n\n");
            }
            text.append(value.trim());
        }
    }

    /**
     * Own profile only when logged in and the ids are equal; a profile without a user id is never
     * the own one.
     */
    private boolean isOwnProfile()
    {
        return Services.getCommunityManager().isLoggedIn()
                && profile.getUserId() != null
                && profile.getUserId().equals(Services.getCommunityManager().getUserId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Other users' profiles get only the items from super.
        if (isOwnProfile())
        {
            menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.Einstellungen);
            menu.add(Menu.NONE, MENU_PASSWORD, Menu.NONE, R.string.Passwort_aendern);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == MENU_SETTINGS)
        {
            Intent intent = new Intent(this, CommunityAccountActivity.class);
            // Passes on every extra of this screen, including "userprofile", "qualifications" and
            // "sports".
            intent.putExtras(getIntent().getExtras());
            startActivityForResult(intent, REQUEST_SETTINGS);
            return true;
        }
        if (item.getItemId() == MENU_PASSWORD)
        {
            // Started without a result, so a password change never closes this screen.
            startActivity(new Intent(this, ChangePasswordActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // super runs first so that results for other request codes still reach it.
        super.onActivityResult(requestCode, resultCode, data);

        // After a logout the own profile is no longer valid.
        if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK)
        {
            finish();
        }
    }
}
