/*
 * Holds in final fields one page's title, tag, fragment class and the argument bundle the fragment
 * is built with. TabbedActivity and PageSpecAdapter read it to instantiate fragments. The bundle
 * is kept as passed and may be null.
 */
package de.mirorix.navigation2;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class PageSpec
{
  private final String title;
  private final String tag;
  private final Class<? extends Fragment> fragmentClass;
  private final Bundle arguments;

  public PageSpec(String title, String tag, Class<? extends Fragment> fragmentClass, Bundle arguments){
    this.title = title;
    this.tag = tag;
    this.fragmentClass = fragmentClass;
    this.arguments = arguments;
  }

  public String getTag(){
    return tag;
  }

  public Class<? extends Fragment> getFragmentClass(){
    return fragmentClass;
  }

  public String getTitle()
  {
    return title;
  }

  public Bundle getArguments()
  {
    return arguments;
  }
}
