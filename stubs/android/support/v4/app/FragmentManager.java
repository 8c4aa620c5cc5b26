// Stand-in for the support library's FragmentManager: adds, finds and removes fragments in their containers.
package android.support.v4.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager
{
  final FragmentActivity activity;
  // The fragment whose child manager this is, or null for the activity's own
  final Fragment host;
  final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
  /**
   * Transactions are only recorded here, and nothing pops them on Back as the library's back stack
   * does.
   */
  final ArrayList<FragmentTransaction> backStack = new ArrayList<FragmentTransaction>();
  int state;

  FragmentManager(FragmentActivity activity, Fragment host)
  {
    this.activity = activity;
    this.host = host;
  }

  public FragmentTransaction beginTransaction()
  {
    return new FragmentTransaction(this);
  }

  // Finds a fragment by the id of its container
  public Fragment findFragmentById(int id)
  {
    // Returns the first fragment added to that container. The support library searches from the
    // most recently added, and also matches ids from layout tags.
    for (Fragment fragment : fragments)
    {
      if (fragment.containerId == id) return fragment;
    }
    return null;
  }

  void moveTo(int target)
  {
    state = target;
    for (Fragment fragment : new ArrayList<Fragment>(fragments)) fragment.moveTo(target);
  }

  // A container is looked up in the host fragment's view, then its parents', then the activity's (0: the content view)
  ViewGroup container(int id)
  {
    View view = (host != null && host.view != null && id != 0) ? host.view.findViewById(id) : null;
    if (view == null && host != null) return host.manager.container(id);
    if (view == null) view = activity.findViewById(id == 0 ? android.R.id.content : id);
    return (ViewGroup) view;
  }

  void add(Fragment fragment, int containerId)
  {
    fragment.activity = activity;
    fragment.manager = this;
    fragment.containerId = containerId;
    fragments.add(fragment);

    ViewGroup parent = container(containerId);
    fragment.view = fragment.onCreateView(LayoutInflater.from(activity), parent, null);
    if (fragment.view != null && parent != null) parent.addView(fragment.view);

    fragment.moveTo(state);
  }

  void remove(Fragment fragment)
  {
    fragment.moveTo(0);
    fragments.remove(fragment);
    if (fragment.view != null && fragment.view.getParent() != null) ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
  }
}
