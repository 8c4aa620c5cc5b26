/*
 * Shows the category for whichever of the six tab labels was tapped and records it as
 * selectedIndex.
 */
package se.lanmedex.calisticfree.history;

import android.view.View;

import se.lanmedex.calisticfree.R;

final class TabClickListener implements View.OnClickListener {
    final OverviewFragment fragment;

    TabClickListener(OverviewFragment overviewFragment)
    {
        fragment = overviewFragment;
    }

    @Override
    public final void onClick(View view)
    {
        // Any tap stops automatic cycling, even on an unmatched view; it restarts only when
        // onStart2 runs again.
        OverviewFragment.stopTimers();

        switch (view.getId()) {
            // Other view ids change nothing on screen, but the timer is already stopped.
            default:
                break;

            // Ids follow the order bound in onStart: tvSlctd0 is overview, then duration, call
            // count, outgoing, incoming and missed.
            case R.id.tvSlctd0:
                OverviewFragment.showCategory(fragment, 0);
                OverviewFragment.selectedIndex = 0;
                break;

            case R.id.tvSlctd1:
                OverviewFragment.showCategory(fragment, 1);
                OverviewFragment.selectedIndex = 1;
                break;

            case R.id.tvSlctd2:
                OverviewFragment.showCategory(fragment, 2);
                OverviewFragment.selectedIndex = 2;
                break;

            case R.id.tvSlctd3:
                OverviewFragment.showCategory(fragment, 3);
                OverviewFragment.selectedIndex = 3;
                break;

            case R.id.tvSlctd4:
                OverviewFragment.showCategory(fragment, 4);
                OverviewFragment.selectedIndex = 4;
                break;

            case R.id.tvSlctd5:
                OverviewFragment.showCategory(fragment, 5);

                OverviewFragment.selectedIndex = 5;
                break;

        }
    }

}
