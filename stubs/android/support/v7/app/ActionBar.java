// Stand-in for the support library's ActionBar: hands on to android.app.ActionBar.
package android.support.v7.app;

public class ActionBar
{
  public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;

  private final android.app.ActionBar bar;

  ActionBar(android.app.ActionBar bar)
  {
    this.bar = bar;
  }

  public void setDisplayShowTitleEnabled(boolean show)
  {
    bar.setDisplayShowTitleEnabled(show);
  }

  public void setNavigationMode(int mode)
  {
    bar.setNavigationMode(mode);
  }

  public Tab newTab()
  {
    return new Tab(bar.newTab());
  }

  public void addTab(Tab tab)
  {
    bar.addTab(tab.tab);
  }

  public Tab getSelectedTab()
  {
    // Wraps null in a Tab when nothing is selected, where the library returns null.
    return new Tab(bar.getSelectedTab());
  }

  public int getSelectedNavigationIndex()
  {
    return bar.getSelectedNavigationIndex();
  }

  public void setSelectedNavigationItem(int index)
  {
    bar.setSelectedNavigationItem(index);
  }

  public int getHeight()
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

    public Tab setText(CharSequence text)
    {
      tab.setText(text);
      return this;
    }

    public Tab setTag(Object tag)
    {
      tab.setTag(tag);
      return this;
    }

    /**
     * Takes the framework's TabListener, not the library's own ActionBar.TabListener.
     */
    public Tab setTabListener(android.app.ActionBar.TabListener listener)
    {
      tab.setTabListener(listener);
      return this;
    }

    public int getPosition()
    {
      return tab.getPosition();
    }
  }
}
