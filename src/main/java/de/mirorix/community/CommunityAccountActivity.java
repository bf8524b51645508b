/*
 * Profile editing screen run inside an action mode. It keeps the original profile, shows an
 * EditProfileFragment, and on save passes the original and edited profiles to a
 * ProfileSaveFragment before closing. Leaving the action mode with unsaved differences opens a
 * yes/no dialog with request code 1, whose answer saves or discards. Logout clears the stored
 * password, asks ProfileUpdateFragment to fetch the profile and closes with RESULT_OK. The
 * register and refresh callbacks reload the own-profile screen in the background and replace this
 * one.
 */
package de.mirorix.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zendelix.async.ParallelTask;
import com.zendelix.async.ThreadUtils;
import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults.ButtonAction;

import de.mirorix.links.CommunityMenuHandler;
import de.mirorix.navigation2.FragmentContainerActivity;

public class CommunityAccountActivity extends FragmentContainerActivity
        implements ActionMode.Callback, AccountView, RefreshView
{
    private LoginState tracker;
    private UserProfile profile;
    private ActionMode actionMode;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        tracker = new LoginState();
        
        if (savedInstanceState == null)
        {
            UserProfile temp = getIntent().getParcelableExtra("userprofile");
            
            // A copy of the passed profile is kept as the baseline that onDestroyActionMode
            // compares edits against.
            profile = new UserProfile(temp);
            
            addFragment(new ProfileUpdateFragment());
            addFragment(new ProfileSaveFragment());
            
            EditProfileFragment fragment = new EditProfileFragment();
            // The edit fragment receives all intent extras, including the "userprofile" entry.
            fragment.setArguments(getIntent().getExtras());
            
            showFragment(fragment);
            
            startEditMode();
        } else
        {
            profile = savedInstanceState.getParcelable("userprofile");
            // Edit mode is restarted only if an action mode was active when the state was saved.
            if (savedInstanceState.getBoolean("editmode", false))
            {
                startEditMode();
            }
        }
        
        setToolbarTitleRes(R.string.Einstellungen);
    }
    
    private ProfileUpdateFragment getEditFragment()
    {
        return getFragment(ProfileUpdateFragment.class);
    }
    
    @Override
    public boolean onDialogResult(int requestCode, ButtonAction action,
                                  Intent data)
    {
        
        boolean handled = false;
        
        switch (requestCode)
        {
            case 1:
                // Request code 1 is the save-changes dialog from onDestroyActionMode; any answer
                // other than yes exits without saving.
                if (action == ButtonAction.POSITIVE)
                {
                    saveProfile();
                } else
                {
                    exitEditMode();
                }
                handled = true;
                break;
            default:
                handled = super.onDialogResult(requestCode, action, data);
        }
        
        return handled;
    }
    
    @Override
    public void onProgress(int value)
    {
        updateProgress(value);
    }
    
    @Override
    public void showMessage(int messageResId)
    {
        showErrorMessage(messageResId);
    }
    
    @Override
    public void onReadTerms()
    {
        tracker.clearPassword();
        getEditFragment().fetchProfile();
        // setResult comes before finish so that the caller receives RESULT_OK.
        setResult(RESULT_OK, null);
        finish();
    }
    
    private void startEditMode()
    {
        actionMode = startSupportActionMode(this);
        actionMode.setTitle(R.string.Einstellungen);
    }
    
    private void exitEditMode()
    {
        if (actionMode != null)
        {
            // Tagging the mode marks this as a deliberate exit, so onDestroyActionMode, which
            // finish triggers, skips the unsaved-changes check.
            actionMode.setTag(true);
            actionMode.finish();
            actionMode = null;
        }
        // The activity closes whether or not an action mode was active.
        finish();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        outState.putParcelable("userprofile", profile);
        // The edit-mode flag is true while the action mode field is set; exitEditMode clears it.
        outState.putBoolean("editmode", actionMode != null);
    }
    
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.save_menu, menu);
        menu.add(Menu.NONE, R.id.logout_menu_item, Menu.NONE, R.string.Abmelden);
        
        return true;
    }
    
    public void saveProfile()
    {
        EditProfileFragment fragment = getFragment(EditProfileFragment.class);
        if (fragment != null)
        {
            UserProfile edited = fragment.getProfile();
            if (edited != null)
            {
                // Both the original baseline and the edited copy are handed over, and the activity
                // closes right after the call returns. If the fragment returns no profile, nothing
                // happens and edit mode stays open.
                getFragment(ProfileSaveFragment.class).saveProfile(profile, edited);
                exitEditMode();
            }
        }
    }
    
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        boolean handled = false;
        
        switch (item.getItemId())
        {
            case R.id.save_menu_item:
                
                // With a fragment on the back stack, the save item only pops it; the profile is
                // saved only from the base screen.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                {
                    getSupportFragmentManager().popBackStack();
                } else
                {
                    saveProfile();
                }
                handled = true;
                break;
            case R.id.logout_menu_item:
                // logout (onReadTerms) and back to the profile, which closes on RESULT_OK
                onReadTerms();
                handled = true;
                break;
            default:
                break;
        }
        
        return handled;
    }
    
    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // A null tag means exitEditMode did not close the mode; only then are edits compared
        // against the baseline.
        if (mode.getTag() == null)
        {
            EditProfileFragment fragment = getFragment(EditProfileFragment.class);
            if (fragment != null && fragment.getProfile() != null
                    && fragment.getProfile().differsFrom(profile))
            {
                showDialog(1, AlertDialogFragment.newBuilder().setTitle(R.string.Bearbeitung_beenden).setMessage(R.string.Aenderungen_speichern_)
                        .setPositiveButton(R.string.yes).setNegativeButton(R.string.no));
            } else
            {
                exitEditMode();
            }
        }
    }
    
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Returning false reports that the menu was not changed.
        return false;
    }
    
    @Override
    public void showRegisterResult()
    {
        relaunch(true);
    }
    
    @Override
    public void showRefresh()
    {
        relaunch(true);
    }
    
    private void relaunch(final boolean animated)
    {
        // The own-profile intent is built in background work; the result callback then finishes
        // this activity and starts the new one.
        ThreadUtils.BackgroundWork onLoad = new ThreadUtils.BackgroundWork()
        {
            @Override
            public Object compute(ParallelTask task)
            {
                return loadIntent(task);
            }
            
            public Intent loadIntent(ParallelTask<Void, Void, Intent> task)
            {
                return CommunityMenuHandler.ownProfileIntent(CommunityAccountActivity.this);
            }
        };
        
        ThreadUtils.ResultCallback<Intent> onResult = new ThreadUtils.ResultCallback<Intent>()
        {
            @Override
            public void accept(Intent result)
            {
                finish();
                // Both callers pass true, so the closing transition is always suppressed, and the
                // started activity also opens without animation via the flag.
                if (animated)
                    overridePendingTransition(0, 0);
                result.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(result);
            }
        };
        
        ThreadUtils.runAsyncWithResult(onLoad, onResult);
        
    }
}
