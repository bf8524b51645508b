/*
 * Pairs a PageSpec with the fragment instance shown for its tab; that instance stays null until
 * the tab is added or selected. Saving keeps only the title and tag. Restoring looks the fragment
 * up by tag and rebuilds the spec from that fragment's class and arguments.
 */
package de.mirorix.navigation2;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentTab extends PageSpec
{
  private Fragment fragment;

  public FragmentTab(String title, String tag, Class<? extends Fragment> fragmentClass)
  {
    this(title, tag, fragmentClass, null);
  }

  /**
   * Restore path only: the fragment must be non-null, because its class and arguments fill the
   * spec.
   */
  private FragmentTab(String title, String tag, Fragment fragment)
  {
    super(title, tag, fragment.getClass(), fragment.getArguments());

    setFragment(fragment);
  }

  public FragmentTab(String title, String tag, Class<? extends Fragment> fragmentClass, Bundle arguments)
  {
    super(title, tag, fragmentClass, arguments);
    fragment = null;
  }

  public Fragment getFragment()
  {
    return fragment;
  }

  public void setFragment(Fragment fragment)
  {
    this.fragment = fragment;
  }

  protected void saveToBundle(Bundle outState, String key)
  {
    Bundle tabBundle = new Bundle();
    tabBundle.putString("title", getTitle());
    tabBundle.putString("tag", getTag());

    outState.putBundle(key, tabBundle);
  }

  protected static FragmentTab restoreFromBundle(TabbedActivity tabbedActivity, Bundle inState, String key)
  {
    FragmentTab tab = null;

    Bundle tabBundle = inState.getBundle(key);
    if (tabBundle != null)
    {
      String title = tabBundle.getString("title");
      String tag = tabBundle.getString("tag");
      if (title != null && tag != null)
      {
        Fragment fragment = tabbedActivity.findFragment(tag);
        // The result stays null when the title, the tag or the tagged fragment is missing.
        if (fragment != null)
          tab = new FragmentTab(title, tag, fragment);
      }
    }

    return tab;
  }
}
