// Stand-in for the support library's FragmentTransaction; commit runs its steps at once.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction
{
  private final FragmentManager manager;
  private final ArrayList<Runnable> steps = new ArrayList<Runnable>();

  FragmentTransaction(FragmentManager manager)
  {
    this.manager = manager;
  }

  // Adds a fragment without a container: its view goes to the activity's content
  public FragmentTransaction add(Fragment fragment, String tag)
  {
    // The library creates a view for a fragment added without a container but attaches none; here
    // the view joins android.R.id.content.
    return add(0, fragment, tag);
  }

  public FragmentTransaction add(final int containerId, final Fragment fragment, String tag)
  {
    // The tag is ignored here, whereas the library keeps it for findFragmentByTag.
    steps.add(() -> manager.add(fragment, containerId));
    return this;
  }

  // Removes a fragment from the manager that holds it
  public FragmentTransaction remove(final Fragment fragment)
  {
    steps.add(() -> { if (fragment.manager != null) fragment.manager.remove(fragment); });
    return this;
  }

  // Replaces this manager's fragments in a container
  public FragmentTransaction replace(final int containerId, final Fragment fragment, String tag)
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
  public FragmentTransaction addToBackStack(String name)
  {
    manager.backStack.add(this);
    return this;
  }

  // Commits: runs the steps in order
  public int commit()
  {
    for (Runnable step : steps) step.run();
    return manager.backStack.indexOf(this);
  }
}
