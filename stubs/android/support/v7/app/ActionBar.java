// Stand-in for the support library's ActionBar (members named as this app calls them): hands on to android.app.ActionBar.
package android.support.v7.app;

public class ActionBar
{
  private final android.app.ActionBar bar;

  ActionBar(android.app.ActionBar bar)
  {
    this.bar = bar;
  }

  // Shows or hides the title
  public void b(boolean show)
  {
    bar.setDisplayShowTitleEnabled(show);
  }

  // Navigation mode
  public void b(int mode)
  {
    bar.setNavigationMode(mode);
  }

  // A new tab
  public Tab c()
  {
    return new Tab(bar.newTab());
  }

  // Adds a tab with its listener
  public void a(Tab tab, android.app.ActionBar.TabListener listener)
  {
    tab.tab.setTabListener(listener);
    bar.addTab(tab.tab);
  }

  // The selected tab
  public Tab d()
  {
    return new Tab(bar.getSelectedTab());
  }

  // The selected tab's index
  public int a()
  {
    return bar.getSelectedNavigationIndex();
  }

  // Selects a tab by index
  public void a(int index)
  {
    bar.setSelectedNavigationItem(index);
  }

  // Height
  public int e()
  {
    return bar.getHeight();
  }

  public static class Tab
  {
    final android.app.ActionBar.Tab tab;

    Tab(android.app.ActionBar.Tab tab)
    {
      this.tab = tab;
    }

    // Text
    public Tab a(CharSequence text)
    {
      tab.setText(text);
      return this;
    }

    // Tag
    public Tab a(Object tag)
    {
      tab.setTag(tag);
      return this;
    }

    // Position
    public int a()
    {
      return tab.getPosition();
    }
  }
}
