/*
 * Runs a TabLayout whose tabs each own a fragment in the realtabcontent container. Selecting a tab
 * attaches its fragment, adding it on first use, and unselecting detaches it, so hidden fragments
 * keep their state. The tabs list and the TabLayout are kept index for index. insertTabs and
 * removeTabs mute the selection listener while they edit both, then restore it and pick a tab.
 * Saved state holds tab mode, visibility, selection and each tab's title and tag, and onCreate
 * rebuilds tabs from the fragments the fragment manager restored.
 */
package de.mirorix.navigation2;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zendelix.eggental.R;

import de.mirorix.helpers.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class TabbedActivity extends ToolbarActivity implements TabLayout.OnTabSelectedListener {

  private TabLayout tabLayout;
  /**
   * Parallel to the TabLayout's tabs: entry i describes tab i, and onTabSelected and
   * onTabUnselected index it by tab position.
   */
  private List<FragmentTab> tabs;

  /**
   * tabLayoutHidden records an explicit hide. tabsDisabled is set only by disableTabLayout and is
   * never cleared in this class, so once set it keeps the layout hidden.
   */
  private boolean tabLayoutHidden;
  private boolean tabsDisabled;

  /**
   * When true, the tab mode follows the tab count: fixed for up to three tabs, scrollable above
   * that.
   */
  private boolean autoTabMode;

  private List<TabSelectionListener> listeners;

  /**
   * Position of the last unselected tab, or -1 until a tab has been left; restoreHistorySelection
   * returns to it.
   */
  private int historySelection;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    tabLayout = (TabLayout) findViewById(R.id.tablayout);

    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    tabLayout.setTabMode(TabLayout.MODE_FIXED);

    tabs = new ArrayList<>();
    listeners = new ArrayList<>();

    // Tabs are rebuilt before the listener is registered, so selecting the saved position runs no
    // fragment transaction; the restored fragments already sit in the fragment manager.
    if (savedInstanceState != null) {
      tabLayout.setTabMode(savedInstanceState.getInt("tab_mode", TabLayout.MODE_FIXED));
      tabLayoutHidden = savedInstanceState.getBoolean("tab_layout_hidden", false);

      autoTabMode = savedInstanceState.getBoolean("auto_tab_mode", true);
      historySelection = savedInstanceState.getInt("history_selection", -1);
      int currentSelection = savedInstanceState.getInt("current_selection", 0);

      int tabCount = savedInstanceState.getInt("tab_count", 0);
      for (int i = 0; i < tabCount; ++i) {
        // Keys run tab_0, tab_1 and so on. A tab whose fragment was not restored is skipped, so
        // the tabs after it move down one position.
        FragmentTab tab = FragmentTab.restoreFromBundle(this, savedInstanceState, String.format(Locale.GERMAN, "tab_%d", i));
        if (tab != null) {
          tabs.add(tab);
          tabLayout.addTab(tabLayout.newTab()
              .setText(tab.getTitle())
              .setTag(tab.getTag()));
        }
      }

      selectTabAt(currentSelection);
    } else {
      tabLayoutHidden = false;
      autoTabMode = true;
      historySelection = -1;
    }

    tabLayout.setOnTabSelectedListener(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("tab_layout_hidden", tabLayoutHidden);

    outState.putBoolean("auto_tab_mode", autoTabMode);

    outState.putInt("current_selection", tabLayout.getSelectedTabPosition());
    outState.putInt("history_selection", historySelection);

    outState.putInt("tab_count", tabs.size());
    outState.putInt("tab_mode", tabLayout.getTabMode());

    // Only the title and tag are stored per tab; the class and arguments come back from the
    // restored fragment.
    for (int i = 0; i < tabs.size(); ++i)
      tabs.get(i).saveToBundle(outState, String.format(Locale.GERMAN, "tab_%d", i));

    super.onSaveInstanceState(outState);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_toolbar_tabs;
  }

  /**
   * Listeners already present by equals are ignored, and this class never removes a listener.
   */
  public void addTabSelectionListener(TabSelectionListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  @Override
  public void showActionBar() {
    super.showActionBar();
    // The tab layout reappears with the action bar only if it was not hidden or disabled
    // separately.
    if (!tabLayoutHidden && !tabsDisabled)
      tabLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideActionBar() {
    super.hideActionBar();
    if (!tabLayoutHidden)
      tabLayout.setVisibility(View.GONE);
  }

  public void disableTabLayout() {
    tabsDisabled = true;
    setTabLayoutVisible(false);
  }

  public void setTabLayoutVisible(boolean visible) {
    // Visible only when requested and tabs are not disabled; for example, visible=true with
    // tabsDisabled=true gives tabLayoutHidden=true and GONE.
    tabLayoutHidden = !(visible && !tabsDisabled);
    tabLayout.setVisibility(tabLayoutHidden ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    // Adds the fragment on first selection, otherwise reattaches the one that onTabUnselected
    // detached; the transaction is committed before listeners run.
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    FragmentTab fragmentTab = tabs.get(tab.getPosition());
    if (fragmentTab.getFragment() == null) {
      Fragment fragment = Fragment.instantiate(this, fragmentTab.getFragmentClass().getName(), fragmentTab.getArguments());
      transaction.add(R.id.realtabcontent, fragment, fragmentTab.getTag());
      fragmentTab.setFragment(fragment);
    } else {
      transaction.attach(fragmentTab.getFragment());
    }
    transaction.commit();

    for (TabSelectionListener listener : listeners) {
      listener.onTabTagSelected(fragmentTab.getTag());
    }

    AppLog.error(getClass(), "CurrentSelection=" + tabLayout.getSelectedTabPosition() + " , HistorySelection=" + historySelection);
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    FragmentTab fragmentTab = tabs.get(tab.getPosition());
    if (fragmentTab.getFragment() != null) {
      transaction.detach(fragmentTab.getFragment());
    }
    transaction.commit();

    // Recorded after the detach, so restoreHistorySelection can return to the tab being left.
    historySelection = tab.getPosition();
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {
  }

  public void addTabs(FragmentTab... newTabs) {
    addTabsSelecting(null, newTabs);
  }

  /**
   * Appends at the end. selectedTag picks the tab to show; if it is null or not among the new
   * tabs, the first tab is used.
   */
  public void addTabsSelecting(String selectedTag, FragmentTab... newTabs) {
    insertTabs(tabs.size(), selectedTag, newTabs);
  }

  public void insertTabs(int index, String requestedTag, FragmentTab... newTabs) {
    if (newTabs != null && newTabs.length > 0) {
      // With the listener off, selections made while tabs are added do not run onTabSelected; the
      // attach and detach pass below decides which fragment is shown.
      tabLayout.setOnTabSelectedListener(null);

      Set<String> newTags = new HashSet<>();
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

      if (index > tabs.size())
        index = tabs.size();

      for (FragmentTab tab : newTabs) {
        // A fragment the fragment manager already holds under this tag, for example after
        // recreation, is reused instead of being added again.
        Fragment fragment = findFragment(tab.getTag());
        if (fragment == null) {
          fragment = Fragment.instantiate(this, tab.getFragmentClass().getName(), tab.getArguments());
          transaction.add(R.id.realtabcontent, fragment, tab.getTag());
        }
        tab.setFragment(fragment);

        tabs.add(index, tab);
        tabLayout.addTab(tabLayout.newTab()
                .setText(tab.getTitle())
                .setTag(tab.getTag())
            , index);

        newTags.add(tab.getTag());

        index += 1;
      }

      // The fallback is the first tab overall, not the first new tab.
      String selectTag = requestedTag != null && newTags.contains(requestedTag) ? requestedTag : tabs.get(0).getTag();

      // Selection and the attach and detach pass run only if some fragment was newly added; when
      // every fragment was reused, the current selection is left as it is.
      if (!transaction.isEmpty()) {
        transaction.commit();
        // The adds are committed first, so the second transaction can attach the selected tab's
        // fragment and detach every other one.
        transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); ++i) {
          FragmentTab tab = tabs.get(i);
          if (tab.getTag().equals(selectTag)) {
            tabLayout.getTabAt(i).select();
            transaction.attach(tab.getFragment());
          } else
            transaction.detach(tab.getFragment());
        }
        transaction.commit();
        // Executes both transactions now, so the fragment state matches the tabs before the
        // listener is restored.
        getSupportFragmentManager().executePendingTransactions();
      }

      tabLayout.setOnTabSelectedListener(this);

      // For example, four tabs make the mode scrollable and three keep it fixed.
      if (autoTabMode)
        tabLayout.setTabMode(tabs.size() <= 3 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
    }
  }

  /**
   * Tags that match no tab are ignored.
   */
  public void removeTabs(String... tags) {
    if (tags != null && tags.length > 0) {
      tabLayout.setOnTabSelectedListener(null);

      String reselectTag = null;
      // The selected tag is captured before removal, so the tab can be found again by tag after
      // positions shift.
      int selectedTabPos = tabLayout.getSelectedTabPosition();
      if (selectedTabPos >= 0 && selectedTabPos < tabLayout.getTabCount()) {
        reselectTag = (String) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag();
      }

      Set<String> removedTagList = new HashSet<>(Arrays.asList(tags));
      List<FragmentTab> removedTabList = new ArrayList<>();

      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

      for (int i = 0; i < tabs.size(); ++i) {
        FragmentTab tab = tabs.get(i);
        if (removedTagList.contains(tab.getTag())) {
          // earlier removals have shifted the remaining tab positions
          tabLayout.removeTabAt(i - removedTabList.size());

          removedTabList.add(tab);

          // Removing the fragment, rather than detaching it, drops its state, and the tab's
          // reference is cleared.
          if (tab.getFragment() != null) {
            transaction.remove(tab.getFragment());
            tab.setFragment(null);
          }
        }
      }
      if (!transaction.isEmpty()) {
        transaction.commit();
      }

      // tabs is trimmed only after the loop, so index i still matches the unshifted list during
      // iteration.
      tabs.removeAll(removedTabList);

      tabLayout.setOnTabSelectedListener(this);

      // If the selected tab was removed, tab 0 is shown. When TabLayout already reports position
      // 0, selecting it would not fire the listener, so onTabSelected is called directly to attach
      // that fragment.
      if (reselectTag == null || removedTagList.contains(reselectTag)) {
        if (tabs.size() > 0) {
          if (tabLayout.getSelectedTabPosition() == 0)
            onTabSelected(tabLayout.getTabAt(0));
          else
            selectTabAt(0);
        }
      } else {
        // Reselects the kept tab at its new position.
        selectTab(reselectTag);
      }

      if (autoTabMode)
        tabLayout.setTabMode(tabs.size() <= 3 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
    }
  }

  public boolean hasTab(final String tabTag) {
    for (FragmentTab tab : tabs)
      if (tab.getTag().equals(tabTag))
        return true;
    return false;
  }

  public int getSelectedPosition() {
    return tabLayout.getSelectedTabPosition();
  }

  /**
   * indexOfTag already selects the matching tab, and this call repeats it. An unknown tag yields
   * the tab count, which selectTabAt ignores.
   */
  public void selectTab(String tag) {
    int position = indexOfTag(tag);
    selectTabAt(position);
  }

  public void selectTabAt(int position) {
    // Out-of-range positions, including -1 and the tab count, are ignored.
    if (position >= 0 && position < tabLayout.getTabCount())
      tabLayout.getTabAt(position).select();
  }

  public void restoreHistorySelection() {
    if (historySelection != -1)
      selectTabAt(historySelection);
  }

  // also selects the matching tab; returns the tab count if no tab has the tag
  public int indexOfTag(String tag) {
    int index = 0;

    for (FragmentTab tab : tabs) {
      if (tab.getTag().equals(tag)) {
        selectTabAt(index);
        break;
      }
      index += 1;
    }

    // For example, with tags a, b, c: "b" gives 1 and "x" gives 3.
    return index;
  }

  /**
   * The linked set keeps the tags in tab order.
   */
  public Set<String> getTags() {
    Set<String> tagList = new LinkedHashSet<>();
    for (FragmentTab tab : tabs)
      tagList.add(tab.getTag());

    return tagList;
  }

  /**
   * Expects a selected tab: with none, the position is -1 and tabs.get throws
   * IndexOutOfBoundsException.
   */
  public Fragment getCurrentFragment() {
    int selected = tabLayout.getSelectedTabPosition();
    String tag = tabs.get(selected).getTag();
    return findFragment(tag);
  }

  /**
   * The lookup goes by tag in the fragment manager, so it also finds restored fragments before any
   * FragmentTab refers to them.
   */
  public Fragment findFragment(String tag) {
    return getSupportFragmentManager().findFragmentByTag(tag);
  }

  /**
   * Called after each selection's transaction is committed, with the selected tab's tag.
   */
  public interface TabSelectionListener {
    void onTabTagSelected(String tag);
  }
}
