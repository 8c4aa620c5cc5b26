// Stand-in for the support library's FragmentActivity: its fragments follow its start, resume, pause and stop.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity
{
  private final FragmentManager fragments = new FragmentManager(this, null);

  public final FragmentManager getSupportFragmentManager()
  {
    return fragments;
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    fragments.moveTo(1);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    fragments.moveTo(2);
  }

  @Override
  protected void onPause()
  {
    fragments.moveTo(1);
    super.onPause();
  }

  @Override
  protected void onStop()
  {
    // Fragments get no onStop here, unlike the support library.
    fragments.moveTo(0);
    super.onStop();
  }
}
