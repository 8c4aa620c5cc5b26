/*
 * Moves the shared selectedIndex on by one and shows that category modulo 6, so index 5 becomes 6
 * and shows category 0.
 */
package se.lanmedex.calisticfree.history;

final class CycleRunnable implements Runnable {
    final OverviewFragment fragment;

    CycleRunnable(OverviewFragment overviewFragment)
    {
        fragment = overviewFragment;
    }

    @Override
    public final void run()
    {
        OverviewFragment.selectedIndex = 1 + OverviewFragment.selectedIndex;
        OverviewFragment.showCategory(fragment, OverviewFragment.selectedIndex % 6);
    }

}
