/*
 * Sets a toolbar as the support action bar, with Up enabled, inside the layout the subclass names
 * through getLayoutResId. onCreate inflates that layout before looking up the app bar, toolbar and
 * progress bar. The loading callback shows or hides the toolbar progress bar. The Up item pops the
 * fragment back stack before the activity finishes, and the title helpers write to a collapsing
 * toolbar when the layout has one and to the action bar otherwise.
 */
package de.mirorix.navigation2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.framework.LoadingCallback;

public abstract class ToolbarActivity extends BaseActivity implements LoadingCallback {

  private Toolbar toolbar;
  private AppBarLayout appBarLayout;
  private ProgressBar progressBar;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Must run before the findViewById calls; subclasses look up their own views after calling
    // super.onCreate, so those views already exist.
    setContentView(getLayoutResId());

    appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);

    // The id comes from the Play services R class, so the layout's toolbar must carry that id for
    // setSupportActionBar to find it.
    toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null)
    {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // The layout may not contain it; onLoadingChanged checks for null.
    progressBar = (ProgressBar) findViewById(R.id.toolbar_progress);
  }

  protected Toolbar getToolbar()
  {
    return toolbar;
  }

  protected AppBarLayout getAppBarLayout()
  {
    return appBarLayout;
  }

  /**
   * Read in onCreate before any subclass state is set up, so implementations return a fixed layout
   * resource.
   */
  protected abstract int getLayoutResId();

  @Override
  public void onLoadingChanged(boolean isLoading)
  {
    if (progressBar != null)
    {
      progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * The toolbar's progress bar shows until the operation reports 100 percent.
   */
  public void updateProgress(int progressPercent)
  {
    // For example, 99 keeps the bar visible, and 100 or more hides it.
    onLoadingChanged(progressPercent < 100);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The result is discarded, so the home item still reaches super.onOptionsItemSelected.
    handleHomeSelected(item);

    return super.onOptionsItemSelected(item);
  }

  /**
   * Returns true only for the home item. Home first pops the fragment back stack; with an empty
   * stack the activity finishes, after starting MainActivity with CLEAR_TOP when it was opened
   * from a notification or from a data URI without the mirorixIntentFilter flag, so the user does
   * not land outside the app.
   */
  public boolean handleHomeSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      FragmentManager fragmentManager = getSupportFragmentManager();
      if (fragmentManager.getBackStackEntryCount() > 0)
      {
        fragmentManager.popBackStack();
      }
      else
      {
        // Both extras default to false; an intent with a data URI and the mirorixIntentFilter flag
        // set finishes without starting MainActivity.
        if (getIntent().getBooleanExtra("launchedFromNotification", false) || (getIntent().getData() != null && !getIntent().getBooleanExtra("mirorixIntentFilter",  false)))
        {
          Intent intent = new Intent(this, MainActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        }

        finish();
      }
      return true;
    }

    return false;
  }

  public void setToolbarTitle(CharSequence title)
  {
    // With a collapsing toolbar, the title goes there and the action bar title is blanked so it
    // does not show twice.
    CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
    if (collapsingToolbarLayout != null)
    {
      collapsingToolbarLayout.setTitle(title);
      if (getSupportActionBar() != null)
        getSupportActionBar().setTitle("");
    }
    else if (getSupportActionBar() != null)
    {
      getSupportActionBar().setTitle(title);
    }
  }

  public void setActivityTitle(String title)
  {
    setToolbarTitle(title);
  }

  /**
   * Same branching as setToolbarTitle; the collapsing toolbar needs the string resolved from the
   * resource first.
   */
  protected void setToolbarTitleRes(@StringRes int titleId)
  {
    CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
    if (collapsingToolbarLayout != null)
    {
      collapsingToolbarLayout.setTitle(getString(titleId));
      if (getSupportActionBar() != null)
        getSupportActionBar().setTitle("");
    }
    else if (getSupportActionBar() != null)
    {
      getSupportActionBar().setTitle(titleId);
    }
  }

  protected String getToolbarTitle()
  {
    // Reads only the action bar title, so with a collapsing toolbar it returns the empty string
    // the title setters put there.
    CharSequence title = getSupportActionBar() != null ? getSupportActionBar().getTitle() : null;
    return title != null ? title.toString() : null;
  }

  protected void setToolbarSubtitleRes(@StringRes int subtitleId)
  {
    if (getSupportActionBar() != null)
      getSupportActionBar().setSubtitle(subtitleId);
  }

  public void setToolbarSubtitle(String subTitle)
  {
    if (getSupportActionBar() != null)
      getSupportActionBar().setSubtitle(subTitle);
  }

  public void showActionBar()
  {
    // TabbedActivity overrides show and hide to toggle its tab layout along with the bar.
    if (getSupportActionBar() != null)
      getSupportActionBar().show();
  }

  public void hideActionBar()
  {
    if (getSupportActionBar() != null)
      getSupportActionBar().hide();
  }

  protected boolean isActionBarShowing()
  {
    return getSupportActionBar() != null && getSupportActionBar().isShowing();
  }

  protected boolean isHomeItem(MenuItem item){
    return item.getItemId() == android.R.id.home;
  }
}
