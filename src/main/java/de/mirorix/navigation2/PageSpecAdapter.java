/*
 * Feeds a ViewPager from a list of PageSpecs. Each position maps to the spec at the same index,
 * which gives the page title and a fragment instantiated from the spec's class name and arguments.
 */
package de.mirorix.navigation2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import de.mirorix.activities.BaseActivity;

import java.util.List;

public class PageSpecAdapter extends FragmentPagerAdapter
{
  /**
   * Shared with the owner, not copied: the owner's additions appear once it calls
   * notifyDataSetChanged.
   */
  private List<PageSpec> items;
  private BaseActivity activity;

  public PageSpecAdapter(BaseActivity activity, List<PageSpec> items)
  {
    super(activity.getSupportFragmentManager());

    this.activity = activity;
    this.items = items;
  }

  @Override
  public Fragment getItem(int position)
  {
    final PageSpec pageSpec = items.get(position);
    return Fragment.instantiate(activity, pageSpec.getFragmentClass().getName(), pageSpec.getArguments());
  }

  @Override
  public int getCount()
  {
    return items.size();
  }

  @Override
  public CharSequence getPageTitle(int position)
  {
    return items.get(position).getTitle();
  }
}
