/*
 * Screen for entering a comment. It requires a community login and keeps a ConditionUpdate across
 * recreation. On first launch it adds a CommentFormFragment and shows a CommentInputFragment given
 * that object. Filter changes go to the form fragment, onReadTerms reports success and closes, and
 * back or home with unsaved edits asks for confirmation first.
 */
package de.mirorix.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.zendelix.eggental.R;
import com.zendelix.framework.result.ActivityResults;

import de.mirorix.application.Services;
import de.mirorix.helpers.AppLog;
import de.mirorix.links.CommunityMenuHandler;
import de.mirorix.navigation2.FragmentContainerActivity;

public class CommentActivity extends FragmentContainerActivity implements FilterView
{
    private ConditionUpdate comment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitleRes(R.string.Bewerten_Kommentieren_Foto);

        if (!Services.getCommunityManager().isLoggedIn())
        {
            // Login
            Intent onLogin = CommunityMenuHandler.communityActivityIntent(this);
            // Request code 17 is matched in onActivityResult, which closes this screen unless the
            // login returns an OK result. The check runs on every creation, and the fragment setup
            // below still proceeds while the login screen is open.
            startActivityForResult(onLogin, 17);
        }

        if (savedInstanceState != null)
        {
            comment = savedInstanceState.getParcelable("comment");
        } else
        {
            comment = new ConditionUpdate();
            
            // The related object is copied only when the extra is present and non-empty; otherwise
            // the new comment keeps its default.
            if ((getIntent() != null) && (getIntent().getStringExtra("RELATED_OBJECT") != null)&&(!getIntent().getStringExtra("RELATED_OBJECT").equals("")))
            {
            	comment.setRelatedObject(getIntent().getStringExtra("RELATED_OBJECT"));
            }
            
            
            addFragment(new CommentFormFragment());
            
            Bundle bundle = new Bundle();
            // The input fragment reads the comment from the "newcomment" argument.
            bundle.putParcelable("newcomment", comment);
            
            
            CommentInputFragment fragment = new CommentInputFragment();
            fragment.setArguments(bundle);
            
            showFragment(fragment);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        bundle.putParcelable("comment", comment);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only the key-up event is intercepted; key-down goes to the default handling. The dialog
        // appears only when no fragment is on the back stack and the current comment has changes;
        // otherwise back behaves normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && getSupportFragmentManager().getBackStackEntryCount() == 0
                && getCurrentComment().hasChanges())
        {
            showDiscardDialog();
            return true;
        } else
        {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home item follows the same rule as the back key.
        if (isHomeItem(item)
                && getSupportFragmentManager().getBackStackEntryCount() == 0
                && getCurrentComment().hasChanges())
        {
            showDiscardDialog();
            return true;
        } else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onFilterChanged(ConditionUpdate data)
    {
        getCommentFragment().setComment(data);
    }

    @Override
    public void onReadTerms()
    {
        Toast.makeText(this, R.string.Die_Daten_wurden_erfolgreich_gesendet_,
                Toast.LENGTH_LONG).show();
        ActivityResults.refreshAccess(this);
        finish();
    }

    @Override
    public void onProgress(int value)
    {
        updateProgress(value);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == 17 && !ActivityResults.isResultOk(resultCode))
        {
            AppLog.debug(getClass(), "No community access -> close comment activity");
            finish();
        }
    }

    /* Helpers */
    private ConditionUpdate getCurrentComment()
    {
        CommentInputFragment fragment = getFragment(CommentInputFragment.class);
        // While the input fragment is resumed, its live comment is used; otherwise the activity's
        // own copy is used, which is also the one saved in onSaveInstanceState.
        return (fragment != null && fragment.isResumed()) ? fragment.getComment()
                : comment;
    }
    
    private void showDiscardDialog()
    {
        showConfirmDialog(R.string.Eingabe_abbrechen,
                R.string.Sollen_die_eingegebenen_Daten_wirklich_verworfen_werden_);
    }
    
    private CommentFormFragment getCommentFragment()
    {
        return getFragment(CommentFormFragment.class);
    }
}
