/*
 * Hosts a ViewPager, plus a TabLayout when the layout has one, built from the PageSpecs a subclass
 * adds. The adapter is created on the first non-empty add and shares the pages list, so later adds
 * only notify it and rebind the tabs. The tab mode becomes scrollable above three pages.
 */
package de.mirorix.navigation2;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.zendelix.eggental.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ViewPagerActivity extends ToolbarActivity
{

  private TabLayout tabLayout;
  private ViewPager viewPager;
  private List<PageSpec> pages;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    tabLayout = (TabLayout) findViewById(R.id.tablayout);
    if (tabLayout != null)
    {
      tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
      tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }
    viewPager = (ViewPager) findViewById(R.id.viewpager);

    pages = new ArrayList<>();
  }

  public void addPages(PageSpec... newPages)
  {
    if (newPages != null && newPages.length > 0)
    {
      int oldSize = pages.size();
      pages.addAll(Arrays.asList(newPages));
      // Always true for a non-empty array, since addAll on an ArrayList adds every element.
      if (oldSize != pages.size())
        updatePager();
    }
  }

  private void updatePager()
  {
    // setupWithViewPager runs again so the tab strip picks up the new page titles.
    if (viewPager.getAdapter() != null)
    {
      viewPager.getAdapter().notifyDataSetChanged();
      if (tabLayout != null)
        tabLayout.setupWithViewPager(viewPager);
    }
    else if (!pages.isEmpty())
    {
      PageSpecAdapter adapter = new PageSpecAdapter(this, pages);
      viewPager.setAdapter(adapter);
      if (tabLayout != null)
        tabLayout.setupWithViewPager(viewPager);
    }

    if (tabLayout != null)
      tabLayout.setTabMode(pages.size() > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
  }

  @Override
  protected int getLayoutResId()
  {
    return R.layout.activity_toolbar_pager;
  }
}
