/*
 * Runs on the Timer's thread and posts the current refreshRunnable to the fragment's UI-thread
 * handler.
 */
package se.lanmedex.calisticfree.history;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
    final OverviewFragment fragment;

    RefreshTimerTask(OverviewFragment overviewFragment)
    {
        super();
        fragment = overviewFragment;
    }

    @Override
    public final void run()
    {
        fragment.handler.post(OverviewFragment.refreshRunnable);
    }

}
