package de.mirorix.navigation2;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.InflatedView;

public abstract class FragmentContainerActivity extends ToolbarActivity
{
  private ViewGroup fragmentContainer;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    fragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);
  }

  @Override
  protected int getLayoutResId()
  {
    return R.layout.activity_toolbar;
  }

  protected InflatedView inflateView(@LayoutRes int layoutResId)
  {
    final View view = getLayoutInflater().inflate(layoutResId, fragmentContainer, true);

    // If the inflated layout still exposes a fragment_container id inside the container, the
    // container takes the layout id so later lookups of fragment_container resolve to a single
    // view.
    boolean hasInnerContainer = false;
    for (int i = 0; i < fragmentContainer.getChildCount(); i++)
      if (fragmentContainer.getChildAt(i).findViewById(R.id.fragment_container) != null)
        hasInnerContainer = true;
    if (hasInnerContainer)
      fragmentContainer.setId(layoutResId);

    return new InflatedView(view);
  }

  /**
   * Inflates the screen's own layout into the fragment container.
   */
  protected void setLayout(@LayoutRes int layoutResId)
  {
    inflateView(layoutResId);
  }

  /**
   * Replaces the fragment currently in the container with the provided one.
   */
  protected void showFragment(Fragment fragment){
    // Runs before the back stack is cleared and the replacement is committed.
    onBeforeFragmentTransaction();
    // Clears the whole back stack first, so a shown fragment becomes the root and home then
    // finishes the activity instead of popping.
    onReadTerms();
    getSupportFragmentManager()
        .beginTransaction().replace(R.id.fragment_container, fragment, fragment.getClass().getName())
        .commit();
  }

  /**
   * Replaces the fragment currently in the container with the provided one and adds the transaction to the back stack.
   */
  protected void pushFragment(Fragment fragment){
    onBeforeFragmentTransaction();
    // Unlike showFragment, the back stack is kept, so home or back returns to the replaced
    // fragment.
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, fragment, fragment.getClass().getName())
        .addToBackStack(null)
        .commit();
  }

  /**
   * Creates a fragment of the type given as argument and adds it to the back stack.
   */
  protected <T extends Fragment> void pushFragmentByClass(Class<T> fragmentClass)
  {
    final Fragment fragment = createFragment(fragmentClass);
    if (fragment != null)
      pushFragment(fragment);
  }

  /**
   * Pops every back stack entry synchronously, so the following replace runs on an empty stack.
   */
  private void onReadTerms(){
    getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }
}
