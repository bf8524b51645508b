/*
 * Hosts password changing: on first launch it adds a PasswordChangeFragment and shows a
 * PasswordHintFragment. Submitted data then goes to the change fragment, progress goes to the
 * container, and the screen closes on onReadTerms.
 */
package de.mirorix.community;

import android.os.Bundle;

import com.zendelix.eggental.R;

import de.mirorix.navigation2.FragmentContainerActivity;

public class ChangePasswordActivity extends FragmentContainerActivity implements PasswordChangeView
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Fragments are created only on first creation; after recreation the fragment manager
        // restores them, so adding them again would duplicate them.
        if (savedInstanceState == null)
        {
            addFragment(new PasswordChangeFragment());
            showFragment(new PasswordHintFragment());
        }
        
        setToolbarTitleRes(R.string.Einstellungen);
    }
    
    private PasswordChangeFragment getPasswordFragment()
    {
        return getFragment(PasswordChangeFragment.class);
    }
    
    @Override
    public void onPasswordSubmit(Bundle data)
    {
        getPasswordFragment().changePassword(data);
    }
    
    @Override
    public void onReadTerms()
    {
        finish();
    }
    
    @Override
    public void onProgress(int value)
    {
        updateProgress(value);
    }
}
