/*
 * Shows call statistics in six categories and cycles through them on a timer. onCreateView
 * inflates the layout, onStart binds the views and builds the handler and cycle runnable, and
 * onResume, through onStart2, starts a LoadStatsTask and a seven-second Timer whose
 * RefreshTimerTask posts CycleRunnable to the handler. The task fills stats and values and shows
 * category 0; later ticks and tab taps call showCategory, which rewrites the cells, charts and
 * bars from those arrays. onPause, through onFinish, cancels the timer and dismisses the dialog.
 * Cells and tab labels are static, so they point at whichever instance last ran onStart.
 */
package se.lanmedex.calisticfree.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Timer;
import java.util.TimerTask;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.Views.BarSlot;
import se.lanmedex.calisticfree.Views.CircularViewCallType;
import se.lanmedex.calisticfree.Views.CompareUnit;
import se.lanmedex.calisticfree.Views.LegendView;
import se.lanmedex.calisticfree.Views.Social_HorizontalBarView;
import se.lanmedex.calisticfree.Views.VerticalBarCompareView;
import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.format.StatsCallback;

public class OverviewFragment extends Fragment implements StatsCallback {

    private View rootView;

    /**
     * Static views are rebound in onStart and read by the static showCategory.
     */
    static TextView summaryOutgoing, summaryIncoming;
    static TextView tabOverview, tabDuration, tabCallCount, tabOutgoing, tabIncoming, tabMissed;
    static TextView legendLabel;

    /**
     * Five rows by three columns: row 1 holds headers, column 1 holds row labels, columns 2 and 3
     * hold values.
     */
    static TextView cellR1C1, cellR1C2, cellR1C3;
    static TextView cellR2C1, cellR2C2, cellR2C3;
    static TextView cellR3C1, cellR3C2, cellR3C3;
    static TextView cellR4C1, cellR4C2, cellR4C3;
    static TextView cellR5C1, cellR5C2, cellR5C3;

    /**
     * Category index; CycleRunnable increments it and shows it modulo 6, while onStart2 and tab
     * taps set it directly.
     */
    static int selectedIndex = 0;
    SharedPreferences prefs;
    Context context;

    /**
     * Formatted cell text as [category][row][column]; showCategory reads categories 0 to 5, rows 1
     * to 4 and columns 1 and 2.
     */
    String[][][] stats;
    /**
     * Numbers with the same indexing as stats, fed to the chart, horizontal bars and comparison
     * bars.
     */
    int[][][] values;

    /**
     * Built by LoadStatsTask.onPreExecute; null before the first task starts, which onFinish
     * checks for.
     */
    AlertDialog dialog;

    CircularViewCallType callTypeChart;
    Social_HorizontalBarView outgoingBar;
    Social_HorizontalBarView incomingBar;
    TableLayout summaryTable, comparisonTable;
    VerticalBarCompareView compareBar1, compareBar2, compareBar3, compareBar4;

    LegendView currentLegend, previousLegend;

    /**
     * Created in onStart on the UI thread, so runnables posted from the Timer thread run there.
     */
    Handler handler;

    private Tracker tracker;

    /**
     * Static so the static stopTimers can cancel them; onStart2 replaces both each time it starts
     * cycling.
     */
    private static Timer refreshTimer;
    private static TimerTask refreshTask;
    /**
     * Replaced by a new CycleRunnable for this instance in each onStart; RefreshTimerTask posts
     * whichever is current.
     */
    static Runnable refreshRunnable;

    /**
     * One listener serves all six tabs and tells them apart by view id.
     */
    private View.OnClickListener tabClickListener = new TabClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host activity; LoadStatsTask later uses it for preferences, CallStats, the dialog
        // and intents.
        context = this.getActivity();
        tracker = EasyTracker.getInstance(context);

        rootView = inflater.inflate(R.layout.layout_overview, container, false);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are bound here, after the view exists, and the static cells now point at this
        // fragment's layout.
        cellR1C1 = (TextView) rootView.findViewById(R.id.tvR1C1);
        cellR1C2 = (TextView) rootView.findViewById(R.id.tvR1C2);
        cellR1C3 = (TextView) rootView.findViewById(R.id.tvR1C3);

        cellR2C1 = (TextView) rootView.findViewById(R.id.tvR2C1);
        cellR2C2 = (TextView) rootView.findViewById(R.id.tvR2C2);
        cellR2C3 = (TextView) rootView.findViewById(R.id.tvR2C3);

        cellR3C1 = (TextView) rootView.findViewById(R.id.tvR3C1);
        cellR3C2 = (TextView) rootView.findViewById(R.id.tvR3C2);
        cellR3C3 = (TextView) rootView.findViewById(R.id.tvR3C3);

        cellR4C1 = (TextView) rootView.findViewById(R.id.tvR4C1);
        cellR4C2 = (TextView) rootView.findViewById(R.id.tvR4C2);
        cellR4C3 = (TextView) rootView.findViewById(R.id.tvR4C3);

        cellR5C1 = (TextView) rootView.findViewById(R.id.tvR5C1);
        cellR5C2 = (TextView) rootView.findViewById(R.id.tvR5C2);
        cellR5C3 = (TextView) rootView.findViewById(R.id.tvR5C3);

        summaryTable = (TableLayout) rootView.findViewById(R.id.tblSlct0);
        comparisonTable = (TableLayout) rootView.findViewById(R.id.tblSlct1);

        summaryIncoming = (TextView) rootView.findViewById(R.id.tvlSlct0_Inc);
        summaryOutgoing = (TextView) rootView.findViewById(R.id.tvlSlct0_Out);

        tabOverview = (TextView) rootView.findViewById(R.id.tvSlctd0);
        tabDuration = (TextView) rootView.findViewById(R.id.tvSlctd1);
        tabCallCount = (TextView) rootView.findViewById(R.id.tvSlctd2);
        tabOutgoing = (TextView) rootView.findViewById(R.id.tvSlctd3);
        tabIncoming = (TextView) rootView.findViewById(R.id.tvSlctd4);
        tabMissed = (TextView) rootView.findViewById(R.id.tvSlctd5);

        compareBar1 = (VerticalBarCompareView) rootView.findViewById(R.id.tblSlct1_VBCV1);
        compareBar2 = (VerticalBarCompareView) rootView.findViewById(R.id.tblSlct1_VBCV2);
        compareBar3 = (VerticalBarCompareView) rootView.findViewById(R.id.tblSlct1_VBCV3);
        compareBar4 = (VerticalBarCompareView) rootView.findViewById(R.id.tblSlct1_VBCV4);

        tabOverview.setOnClickListener(tabClickListener);
        tabDuration.setOnClickListener(tabClickListener);
        tabCallCount.setOnClickListener(tabClickListener);
        tabOutgoing.setOnClickListener(tabClickListener);
        tabIncoming.setOnClickListener(tabClickListener);
        tabMissed.setOnClickListener(tabClickListener);

        // Both tables start hidden; showCategory shows one of them once data has loaded.
        summaryTable.setVisibility(View.GONE);
        comparisonTable.setVisibility(View.GONE);

        callTypeChart = (CircularViewCallType) rootView.findViewById(R.id.tblSlct0_CVCT);

        // Bar height is 5% of the screen height plus 5, e.g. 1280 gives 64 and a height of 69.
        int height = (int)(AppState.screenHeight * 0.05f);

        outgoingBar = (Social_HorizontalBarView) rootView.findViewById(R.id.tblSlct0_hbView1);
        outgoingBar.getLayoutParams().height = height + 5;
        // The style is set before updateGradients so the gradients are built for it.
        outgoingBar.style = 1;
        outgoingBar.updateGradients();

        incomingBar = (Social_HorizontalBarView) rootView.findViewById(R.id.tblSlct0_hbView2);
        incomingBar.getLayoutParams().height = height + 5;
        incomingBar.style = 2;
        incomingBar.updateGradients();

        legendLabel = (TextView)rootView.findViewById(R.id.tvLegendLabel);

		currentLegend = (LegendView) rootView.findViewById(R.id.vLegend1);
		// The two legends take the current and previous slots, matching value columns 1 and 2.
		currentLegend.state = BarSlot.Current;

        previousLegend = (LegendView) rootView.findViewById(R.id.vLegend2);
        previousLegend.state = BarSlot.Previous;

        handler = new Handler();
        refreshRunnable = new CycleRunnable(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading and cycling restart on every resume, and cycling stops on every pause.
        onStart2();
    }

    @Override
    public void onPause() {
        super.onPause();
        onFinish();
    }

	@Override
	public final void onStart2() {

		// While AppState.busy is set nothing loads, no timer starts and no screen view is sent.
		if (!AppState.busy) {

			// Runs asynchronously; its onPostExecute shows category 0 later, not here.
			new LoadStatsTask(this).execute(0);

			// Reset so the first tick moves from 0 to category 1.
			selectedIndex = 0;

			// Cycle through the categories every 7 seconds
			refreshTimer = new Timer();
			refreshTask = new RefreshTimerTask(this);
			// First tick after 7 s, then every 7 s, so categories 1,2,3,4,5,0 repeat every 42
			// seconds.
			refreshTimer.schedule(refreshTask, 7000L, 7000L);

			// Sends an app view named "Overview" through the tracker set in onCreateView.
			tracker.set("&cd", "Overview");
			tracker.send(MapBuilder.createAppView().build());
		}
	}

	@Override
	public final void onFinish() {
		stopTimers();
		if (dialog != null)
			dialog.dismiss();
	}

	static void stopTimers() {
		// Null checks cover a stop before onStart2 has scheduled anything, such as a tab tap while
		// AppState.busy was set.
		if (refreshTask != null)
			refreshTask.cancel();

		if (refreshTimer != null) {
			// A cancelled Timer cannot be rescheduled, so cycling resumes only when onStart2
			// builds a new one; purge drops cancelled tasks from its queue.
			refreshTimer.cancel();
			refreshTimer.purge();
		}
	}

	/**
	 * Redraws the screen for one category from fragment.stats and fragment.values, so onStart must
	 * have bound the views and the arrays must be loaded. It first blackens every tab, hides both
	 * tables and writes the default headers; then the matching branch highlights its tab, fills
	 * the cells and charts and shows one table. An index outside 0 to 5 leaves both tables hidden
	 * with only headers written.
	 */
	static void showCategory(OverviewFragment fragment, int index) {

		tabOverview.setTextColor(Color.BLACK);
		tabDuration.setTextColor(Color.BLACK);
		tabCallCount.setTextColor(Color.BLACK);
		tabOutgoing.setTextColor(Color.BLACK);
		tabIncoming.setTextColor(Color.BLACK);
		tabMissed.setTextColor(Color.BLACK);

		fragment.summaryTable.setVisibility(View.GONE);
		fragment.comparisonTable.setVisibility(View.GONE);

		// Defaults used by categories 1 to 5: columns current and previous, rows day, week, month
		// and year; category 0 overwrites them.
		cellR1C2.setText(fragment.getResources().getString(R.string.current));
		cellR1C3.setText(fragment.getResources().getString(R.string.previous));

		cellR2C1.setText(fragment.getResources().getString(R.string.day));
		cellR3C1.setText(fragment.getResources().getString(R.string.week));
		cellR4C1.setText(fragment.getResources().getString(R.string.month));
		cellR5C1.setText(fragment.getResources().getString(R.string.year));

		if (index == 0) {

			cellR1C1.setText(fragment.getResources().getString(R.string.overview));

			// In category 0 the columns are duration and call count and the rows are call types.
			cellR1C2.setText(fragment.getResources().getString(R.string.duration));
			cellR1C3.setText(fragment.getResources().getString(R.string.callcount));

			cellR2C1.setText(fragment.getResources().getString(R.string.outgoing));
			cellR3C1.setText(fragment.getResources().getString(R.string.incoming));
			cellR4C1.setText(fragment.getResources().getString(R.string.missed));
			cellR5C1.setText(fragment.getResources().getString(R.string.total));

			// Rows 1 to 4 are outgoing, incoming, missed and total, matching the labels above.
			cellR2C2.setText(fragment.stats[0][1][1]);
			cellR2C3.setText(fragment.stats[0][1][2]);

			cellR3C2.setText(fragment.stats[0][2][1]);
			cellR3C3.setText(fragment.stats[0][2][2]);

			cellR4C2.setText(fragment.stats[0][3][1]);
			cellR4C3.setText(fragment.stats[0][3][2]);

			cellR5C2.setText(fragment.stats[0][4][1]);
			cellR5C3.setText(fragment.stats[0][4][2]);

			// The summary labels repeat the duration column of the incoming and outgoing rows.
			summaryIncoming.setText(fragment.stats[0][2][1]);
			summaryOutgoing.setText(fragment.stats[0][1][1]);

			tabOverview.setTextColor(Color.WHITE);

			// The call-type chart takes column 2, the call count, of the outgoing, incoming and
			// missed rows.
			fragment.callTypeChart.outgoingCount = fragment.values[0][1][2];
			fragment.callTypeChart.incomingCount = fragment.values[0][2][2];
			fragment.callTypeChart.missedCount = fragment.values[0][3][2];

			fragment.callTypeChart.invalidate();

			// Both bars share a maximum of outgoing plus incoming duration, e.g. 300 and 100 give
			// 400, so the bars show 300 of 400 and 100 of 400.
			fragment.outgoingBar.maximum = fragment.values[0][1][1] + fragment.values[0][2][1];
			fragment.outgoingBar.value = fragment.values[0][1][1];
			fragment.outgoingBar.updateGradients();

			fragment.incomingBar.maximum = fragment.values[0][1][1] + fragment.values[0][2][1];
			fragment.incomingBar.value = fragment.values[0][2][1];
			fragment.incomingBar.updateGradients();

			// Update the legend
			legendLabel.setText(fragment.getResources().getString(R.string.overview));

			// Only category 0 uses the summary table; categories 1 to 5 use the comparison table.
			fragment.summaryTable.setVisibility(View.VISIBLE);

		} else if (index == 1) {

			// Categories 1 to 5 share one layout and differ only in source index, highlighted tab,
			// bar unit and legend text.
			cellR1C1.setText(fragment.getResources().getString(R.string.duration));

			cellR2C2.setText(fragment.stats[1][1][1]);
			cellR2C3.setText(fragment.stats[1][1][2]);

			cellR3C2.setText(fragment.stats[1][2][1]);
			cellR3C3.setText(fragment.stats[1][2][2]);

			cellR4C2.setText(fragment.stats[1][3][1]);
			cellR4C3.setText(fragment.stats[1][3][2]);

			cellR5C2.setText(fragment.stats[1][4][1]);
			cellR5C3.setText(fragment.stats[1][4][2]);

			tabDuration.setTextColor(Color.WHITE);
			// Comparison bars take column 1 (current) as currentValue and column 2 as previousValue.
			fragment.compareBar1.currentValue = fragment.values[1][1][1];
			fragment.compareBar1.previousValue = fragment.values[1][1][2];
			// Categories 1, 3 and 4 draw the bars as durations; 2 and 5 draw them as counts.
			fragment.compareBar1.mode = CompareUnit.Duration;
			fragment.compareBar1.invalidate();

			fragment.compareBar2.currentValue = fragment.values[1][2][1];
			fragment.compareBar2.previousValue = fragment.values[1][2][2];
			fragment.compareBar2.mode = CompareUnit.Duration;
			fragment.compareBar2.invalidate();

			fragment.compareBar3.currentValue = fragment.values[1][3][1];
			fragment.compareBar3.previousValue = fragment.values[1][3][2];
			fragment.compareBar3.mode = CompareUnit.Duration;
			fragment.compareBar3.invalidate();

			fragment.compareBar4.currentValue = fragment.values[1][4][1];
			fragment.compareBar4.previousValue = fragment.values[1][4][2];
			fragment.compareBar4.mode = CompareUnit.Duration;
			fragment.compareBar4.invalidate();

			// Update the legend
			legendLabel.setText(fragment.getResources().getString(R.string.duration));
			fragment.comparisonTable.setVisibility(View.VISIBLE);

		} else if (index == 2) {

			cellR1C1.setText(fragment.getResources().getString(R.string.callcount));

			cellR2C2.setText(fragment.stats[2][1][1]);
			cellR2C3.setText(fragment.stats[2][1][2]);

			cellR3C2.setText(fragment.stats[2][2][1]);
			cellR3C3.setText(fragment.stats[2][2][2]);

			cellR4C2.setText(fragment.stats[2][3][1]);
			cellR4C3.setText(fragment.stats[2][3][2]);

			cellR5C2.setText(fragment.stats[2][4][1]);
			cellR5C3.setText(fragment.stats[2][4][2]);

			tabCallCount.setTextColor(Color.WHITE);
			fragment.compareBar1.currentValue = fragment.values[2][1][1];
			fragment.compareBar1.previousValue = fragment.values[2][1][2];
			// Call-count values are drawn as counts.
			fragment.compareBar1.mode = CompareUnit.Count;
			fragment.compareBar1.invalidate();

			fragment.compareBar2.currentValue = fragment.values[2][2][1];
			fragment.compareBar2.previousValue = fragment.values[2][2][2];
			fragment.compareBar2.mode = CompareUnit.Count;
			fragment.compareBar2.invalidate();

			fragment.compareBar3.currentValue = fragment.values[2][3][1];
			fragment.compareBar3.previousValue = fragment.values[2][3][2];
			fragment.compareBar3.mode = CompareUnit.Count;
			fragment.compareBar3.invalidate();

			fragment.compareBar4.currentValue = fragment.values[2][4][1];
			fragment.compareBar4.previousValue = fragment.values[2][4][2];
			fragment.compareBar4.mode = CompareUnit.Count;
			fragment.compareBar4.invalidate();

			// Update the legend
			legendLabel.setText(fragment.getResources().getString(R.string.callcount));
			fragment.comparisonTable.setVisibility(View.VISIBLE);

		} else if (index == 3) {

			cellR1C1.setText(fragment.getResources().getString(R.string.outgoing));

			cellR2C2.setText(fragment.stats[3][1][1]);
			cellR2C3.setText(fragment.stats[3][1][2]);

			cellR3C2.setText(fragment.stats[3][2][1]);
			cellR3C3.setText(fragment.stats[3][2][2]);

			cellR4C2.setText(fragment.stats[3][3][1]);
			cellR4C3.setText(fragment.stats[3][3][2]);

			cellR5C2.setText(fragment.stats[3][4][1]);
			cellR5C3.setText(fragment.stats[3][4][2]);

			tabOutgoing.setTextColor(Color.WHITE);
			fragment.compareBar1.currentValue = fragment.values[3][1][1];
			fragment.compareBar1.previousValue = fragment.values[3][1][2];
			// Outgoing values are drawn as durations.
			fragment.compareBar1.mode = CompareUnit.Duration;
			fragment.compareBar1.invalidate();

			fragment.compareBar2.currentValue = fragment.values[3][2][1];
			fragment.compareBar2.previousValue = fragment.values[3][2][2];
			fragment.compareBar2.mode = CompareUnit.Duration;
			fragment.compareBar2.invalidate();

			fragment.compareBar3.currentValue = fragment.values[3][3][1];
			fragment.compareBar3.previousValue = fragment.values[3][3][2];
			fragment.compareBar3.mode = CompareUnit.Duration;
			fragment.compareBar3.invalidate();

			fragment.compareBar4.currentValue = fragment.values[3][4][1];
			fragment.compareBar4.previousValue = fragment.values[3][4][2];
			fragment.compareBar4.mode = CompareUnit.Duration;
			fragment.compareBar4.invalidate();

			// Update the legend
			legendLabel.setText(fragment.getResources().getString(R.string.outgoing));
			fragment.comparisonTable.setVisibility(View.VISIBLE);

		} else if (index == 4) {

			cellR1C1.setText(fragment.getResources().getString(R.string.incoming));

			cellR2C2.setText(fragment.stats[4][1][1]);
			cellR2C3.setText(fragment.stats[4][1][2]);

			cellR3C2.setText(fragment.stats[4][2][1]);
			cellR3C3.setText(fragment.stats[4][2][2]);

			cellR4C2.setText(fragment.stats[4][3][1]);
			cellR4C3.setText(fragment.stats[4][3][2]);

			cellR5C2.setText(fragment.stats[4][4][1]);
			cellR5C3.setText(fragment.stats[4][4][2]);

			tabIncoming.setTextColor(Color.WHITE);
			fragment.compareBar1.currentValue = fragment.values[4][1][1];
			fragment.compareBar1.previousValue = fragment.values[4][1][2];
			fragment.compareBar1.mode = CompareUnit.Duration;
			fragment.compareBar1.invalidate();

			fragment.compareBar2.currentValue = fragment.values[4][2][1];
			fragment.compareBar2.previousValue = fragment.values[4][2][2];
			fragment.compareBar2.mode = CompareUnit.Duration;
			fragment.compareBar2.invalidate();

			fragment.compareBar3.currentValue = fragment.values[4][3][1];
			fragment.compareBar3.previousValue = fragment.values[4][3][2];
			fragment.compareBar3.mode = CompareUnit.Duration;
			fragment.compareBar3.invalidate();

			fragment.compareBar4.currentValue = fragment.values[4][4][1];
			fragment.compareBar4.previousValue = fragment.values[4][4][2];
			fragment.compareBar4.mode = CompareUnit.Duration;
			fragment.compareBar4.invalidate();

			// Update the legend
			legendLabel.setText(fragment.getResources().getString(R.string.incoming));
			fragment.comparisonTable.setVisibility(View.VISIBLE);

		} else if (index == 5) {

			cellR1C1.setText(fragment.getResources().getString(R.string.miscalls));

			cellR2C2.setText(fragment.stats[5][1][1]);
			cellR2C3.setText(fragment.stats[5][1][2]);

			cellR3C2.setText(fragment.stats[5][2][1]);
			cellR3C3.setText(fragment.stats[5][2][2]);

			cellR4C2.setText(fragment.stats[5][3][1]);
			cellR4C3.setText(fragment.stats[5][3][2]);

			cellR5C2.setText(fragment.stats[5][4][1]);
			cellR5C3.setText(fragment.stats[5][4][2]);

			tabMissed.setTextColor(Color.WHITE);
			fragment.compareBar1.currentValue = fragment.values[5][1][1];
			fragment.compareBar1.previousValue = fragment.values[5][1][2];
			// Missed-call values are drawn as counts.
			fragment.compareBar1.mode = CompareUnit.Count;
			fragment.compareBar1.invalidate();

			fragment.compareBar2.currentValue = fragment.values[5][2][1];
			fragment.compareBar2.previousValue = fragment.values[5][2][2];
			fragment.compareBar2.mode = CompareUnit.Count;
			fragment.compareBar2.invalidate();

			fragment.compareBar3.currentValue = fragment.values[5][3][1];
			fragment.compareBar3.previousValue = fragment.values[5][3][2];
			fragment.compareBar3.mode = CompareUnit.Count;
			fragment.compareBar3.invalidate();

			fragment.compareBar4.currentValue = fragment.values[5][4][1];
			fragment.compareBar4.previousValue = fragment.values[5][4][2];
			fragment.compareBar4.mode = CompareUnit.Count;
			fragment.compareBar4.invalidate();

			// Update the legend
			legendLabel.setText(fragment.getResources().getString(R.string.miscalls));
			fragment.comparisonTable.setVisibility(View.VISIBLE);
		}

		// Invalidate the legends too
		fragment.currentLegend.invalidate();
		fragment.previousLegend.invalidate();

	}

}
