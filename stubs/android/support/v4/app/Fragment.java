// Stand-in for the support library's Fragment as this app calls it: its manager and its host's state drive its lifecycle.
package android.support.v4.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment
{
  FragmentActivity activity;
  FragmentManager manager;
  private FragmentManager childManager;
  private Bundle arguments;
  View view;
  int containerId;
  // 0 created, 1 started, 2 resumed
  int state;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return null;
  }

  public void onStart()
  {
  }

  public void onResume()
  {
  }

  public void onPause()
  {
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
  }

  // Brings the fragment, then its children, up to the target state; going down the children go first
  final void moveTo(int target)
  {
    // Only onStart, onResume and onPause are ever called here. The support library also calls
    // onCreate, onStop, onDestroyView and onDestroy, which this stub lacks.
    if (target < state && childManager != null) childManager.moveTo(target);
    if (state < 1 && target >= 1) { state = 1; onStart(); }
    if (state < 2 && target >= 2) { state = 2; onResume(); }
    if (state > 1 && target < 2) { state = 1; onPause(); }
    if (target < state) state = target;
    if (target >= state && childManager != null) childManager.moveTo(state);
  }

  public final FragmentActivity getActivity()
  {
    return activity;
  }

  public final Resources getResources()
  {
    return activity.getResources();
  }

  public final View getView()
  {
    return view;
  }

  public void setArguments(Bundle args)
  {
    arguments = args;
  }

  public final Bundle getArguments()
  {
    return arguments;
  }

  public void startActivity(Intent intent)
  {
    activity.startActivity(intent);
  }

  public final FragmentManager getChildFragmentManager()
  {
    if (childManager == null)
    {
      childManager = new FragmentManager(activity, this);
      childManager.state = state;
    }
    return childManager;
  }
}
