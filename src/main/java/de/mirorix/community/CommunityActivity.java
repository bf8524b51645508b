/*
 * Login and registration screen that picks its first fragment from a deep link, stored login data,
 * a start-screen extra or a default intro. An AccountFragment added behind it runs the account
 * requests. Child fragments call back through the view methods here, which either push or replace
 * fragments built from the LoginState bundles, or forward the request to the AccountFragment with
 * the API key and project id from the app config. A result intent from it launches the next screen
 * and closes this one.
 */
package de.mirorix.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zendelix.eggental.R;
import com.zendelix.framework.result.ActivityResults;

import de.mirorix.application.AppConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.fragments.TermsFragment;
import de.mirorix.model.Waypoint;
import de.mirorix.navigation2.FragmentContainerActivity;

import java.util.List;

/**
 * A screen for login capabilities
 *
 */
 public class CommunityActivity extends FragmentContainerActivity
        implements CommunityView, TermsFragment.TermsListener
{
    /**
     * Passed as a serializable FIRST_FRAGMENT extra; INTRO and any unmatched value fall to the
     * intro fragment.
     */
    enum StartScreen
    {
        INTRO, LOGIN, REGISTER
    }
    
    private LoginState session;
    private AppConfig app;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setToolbarTitleRes(R.string.Community);
        
        // Session and config are rebuilt on every creation, while fragments are set up only on the
        // first.
        session = new LoginState();
        
        app = AppSettings.getAppConfig();
        
        if (savedInstanceState == null)
        {
            addFragment(new AccountFragment());
            
            Uri data = getIntent().getData();
            
            CommunityFragment fragment = null;
            // A deep link takes priority over everything else. A URI whose host is not
            // "community", or whose first path segment is neither "activate" nor "resetpassword",
            // leaves fragment null and the activity finishes.
            if (data != null)
            {
                // First check if this fragment was opened from an URI
                String host = data.getHost();
                if (host != null && host.equals("community"))
                {
                    List<String> pathSegments = data.getPathSegments();
                    if (pathSegments != null && pathSegments.size() > 0)
                    {
                        String command = pathSegments.get(0);
                        if (command.equals("activate"))
                        {
                            fragment = new ActivateFragment();
                            fragment.setArguments(session.toBundle());
                        } else if (command.equals("resetpassword"))
                        {
                            // Requires a query string; a link with none leaves fragment null.
                            // The "hash=" prefix is stripped to leave the value.
                            String hash = data.getEncodedQuery();
                            if (hash != null)
                            {
                                fragment = new ResetPasswordFragment();
                                fragment.setArguments(session.bundleForHash(hash.replace("hash=", "")));
                            }
                        }
                    }
                }
            } else if (session.getLoginData().isUsable())
            {
                // Reached only without a URI: usable saved login data goes straight to activation,
                // ahead of any FIRST_FRAGMENT extra.
                fragment = new ActivateFragment();
                fragment.setArguments(session.toBundle());
            } else if (getIntent().hasExtra("FIRST_FRAGMENT"))
            {
                StartScreen screen = (StartScreen) getIntent().getSerializableExtra("FIRST_FRAGMENT");
                switch (screen)
                {
                    case REGISTER:
                        fragment = new RegisterFragment();
                        fragment.setArguments(session.getFormData());
                        break;
                    case LOGIN:
                        fragment = new LoginFragment();
                        fragment.setArguments(session.toBundle());
                        break;
                    default:
                        fragment = new IntroFragment();
                }
            } else
            {
                fragment = new IntroFragment();
            }
            
            // Only the deep-link branch can leave fragment null.
            if (fragment != null)
                showFragment(fragment);
            else
                finish();
            
        }
    }
    
    @Override
    public void onReadTerms()
    {
        RegisterFragment fragment = new RegisterFragment();
        // The form data stored by showDetails pre-fills the registration fragment.
        fragment.setArguments(session.getFormData());
        pushFragment(fragment);
    }
    
    @Override
    public void showEmpty()
    {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(session.toBundle());
        pushFragment(fragment);
    }
    
    @Override
    public void showDetails(Bundle data)
    {
        session.setFormData(data);
    }
    
    @Override
    public void showFilters(Bundle data)
    {
        // Registration is validated with the API key and project id read once in onCreate.
        getSessionFragment().validateRegistration(data, app.getApiKey(),
                app.getProjectId());
    }
    
    @Override
    public void showCommunityError()
    {
        // The terms screen is pushed, and registration later run, only when hasAccess returns
        // true; otherwise the callback does nothing.
        if (hasAccess())
        {
            pushFragment(new TermsFragment());
        }
    }
    
    @Override
    public void onAcceptTerms()
    {
        if (hasAccess())
        {
            getSessionFragment().register();
        }
    }
    
    @Override
    public void showMap()
    {
        session.restoreLoginData();
        showFragment(new LoadingFragment());
    }
    
    @Override
    public void showList()
    {
        UserFragment fragment = new UserFragment();
        fragment.setArguments(session.toBundle());
        pushFragment(fragment);
    }
    
    @Override
    public void showTitle(String email)
    {
        getSessionFragment().resetPassword(email, app.getApiKey());
    }
    
    @Override
    public void restoreState(Bundle data)
    {
        getSessionFragment().changePassword(data);
    }
    
    @Override
    public void showTracks()
    {
        session.clearPassword();
    }
    
    @Override
    public void showLoading()
    {
        // The password is cleared before toBundle is called, so the new login fragment's arguments
        // reflect the cleared state.
        showTracks();
        
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(session.toBundle());
        pushFragment(fragment);
    }
    
    @Override
    public void refreshView()
    {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(session.toBundle());
        showFragment(fragment);
    }
    
    @Override
    public void showHelp()
    {
        getSessionFragment().resendActivation();
    }
    
    @Override
    public void showSettings()
    {
        // If refreshAccess returns true, the screen simply closes; otherwise the AccountFragment
        // is asked for the next intent.
        if (ActivityResults.refreshAccess(this))
        {
            finish();
        } else
        {
            getSessionFragment().requestIntent();
        }
    }
    
    @Override
    public void showItem(Waypoint item)
    {
        // Login data is saved first and then cleared if the community manager already reports a
        // login, so stored data remains only while logged out.
        session.saveLoginData(item);
        if (Services.getCommunityManager().isLoggedIn())
        {
            session.clearLoginData();
        }
    }
    
    @Override
    public void hideItem(Waypoint item)
    {
        showItem(item);
        
        // Both login paths store the entry via showItem before the AccountFragment performs the
        // login.
        getSessionFragment().login(item);
    }
    
    @Override
    public void selectItem(Waypoint item)
    {
        showItem(item);
        
        getSessionFragment().loginAlternative(item);
    }
    
    @Override
    public void handleIntent(Intent result)
    {
        // A null result leaves this screen open; otherwise the next screen starts without
        // animation and this one closes.
        if (result != null)
        {
            // Intent provided -> Launch it
            result.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(result);
            finish();
        }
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
    
    private AccountFragment getSessionFragment()
    {
        // Returns the AccountFragment added on first creation, which the fragment manager restores
        // after recreation.
        return getFragment(AccountFragment.class);
    }
}
