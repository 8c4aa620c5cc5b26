// Stand-in for the support library's fragment transaction (members named as this app calls them); commit runs its steps at once.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction
{
  private final l manager;
  private final ArrayList<Runnable> steps = new ArrayList<Runnable>();

  FragmentTransaction(l manager)
  {
    this.manager = manager;
  }

  // Adds a fragment without a container: its view goes to the activity's content
  public FragmentTransaction a(Fragment fragment)
  {
    return a(0, fragment, null);
  }

  // Adds a fragment into a container
  public FragmentTransaction a(final int containerId, final Fragment fragment, String tag)
  {
    steps.add(() -> manager.add(fragment, containerId));
    return this;
  }

  // Removes a fragment from the manager that holds it
  public FragmentTransaction b(final Fragment fragment)
  {
    steps.add(() -> { if (fragment.manager != null) fragment.manager.remove(fragment); });
    return this;
  }

  // Replaces this manager's fragments in a container
  public FragmentTransaction b(final int containerId, final Fragment fragment, String tag)
  {
    steps.add(() ->
    {
      for (Fragment old : new ArrayList<Fragment>(manager.fragments))
      {
        if (old.containerId == containerId) manager.remove(old);
      }
      manager.add(fragment, containerId);
    });
    return this;
  }

  // Marks the transaction for the back stack
  public FragmentTransaction a()
  {
    manager.backStack.add(this);
    return this;
  }

  // Commits: runs the steps in order
  public int c()
  {
    for (Runnable step : steps) step.run();
    return manager.backStack.indexOf(this);
  }
}
