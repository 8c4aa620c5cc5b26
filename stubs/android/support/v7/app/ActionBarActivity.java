// Stand-in for the support library's ActionBarActivity: hands on to the framework's own action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity
{
  private ActionBar actionBar;

  // The activity's action bar
  public ActionBar getSupportActionBar()
  {
    if (actionBar == null) actionBar = new ActionBar(getActionBar());
    return actionBar;
  }
}
