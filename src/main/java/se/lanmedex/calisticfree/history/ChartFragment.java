/*
 * Fragment that shows call-history statistics as a circular chart and a table. onCreateView only
 * inflates the layout; the work happens in onStart2, a StatsCallback hook, which finds the two
 * views, reads the total call duration and per-slice rows from AppState.database into AppState's
 * slice arrays, passes the row count to both views and fades them in. onFinish, also run from
 * onPause, redraws the views and releases the cursor. State is shared through AppState's static
 * fields and the two static view references.
 */
package se.lanmedex.calisticfree.history;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.Views.Chart_CircularView;
import se.lanmedex.calisticfree.Views.Chart_TabularView;
import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.format.StatsCallback;

public class ChartFragment extends Fragment implements StatsCallback {

    private Context context;
    private Tracker tracker;

    private View rootView;

    private Cursor cursor;

    /**
     * Static, so these outlive the fragment instance; onStart2 reassigns them from the current
     * rootView, and onFinish uses whichever views were last found.
     */
    private static Chart_CircularView circularView;
    private static Chart_TabularView tabularView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this.getActivity();

        tracker = EasyTracker.getInstance(context);

        rootView = inflater.inflate(R.layout.layout_chart, container, false);

        return rootView;
    }

    @Override
    public final void onStart2() {
        // Does nothing while AppState.isLoading is set or before onCreateView has produced
        // rootView.
        if(AppState.isLoading || rootView == null)
            return;

        circularView = (Chart_CircularView)rootView.findViewById(R.id.circularView);
        tabularView = (Chart_TabularView)rootView.findViewById(R.id.circularViewTable);

        //Initialize chart data
        circularView.redraw();
        tabularView.refresh();

        if (AppState.database!=null && AppState.database.isOpen()) {

            cursor = AppState.database.rawQuery("SELECT SUM(duration) FROM HistoryLog", null);
            cursor.moveToFirst();
            AppState.totalDuration = cursor.getLong(0);
            cursor.close();

            // Run the query to get the per-slice chart data.
            cursor = AppState.database.rawQuery(AppState.chartQuery(), null);

            cursor.moveToFirst();
            int numRows = cursor.getCount();

            // The arrays are reallocated on every load, so their length always equals the current
            // row count.
            AppState.sliceAngles = new float[numRows];
            AppState.sliceCounts = new int[numRows];
            AppState.sliceDurations = new float[numRows];
            AppState.sliceNames = new String[numRows];
            AppState.sliceIds = new int[numRows];

            if(numRows != 0)
            {
                tabularView.measure(0, 0);
                for(int i=0; i< numRows; ++i)
                {
                    AppState.sliceCounts[i] = 0;
                    AppState.sliceAngles[i] = 0;
                    AppState.sliceDurations[i] = 0;
                    AppState.sliceIds[i] = 0;
                    AppState.sliceNames[i] = "";

                    // Expects chartQuery columns in the order id, name, count, duration.
                    AppState.sliceIds[i] = cursor.getInt(0);
                    AppState.sliceNames[i] = cursor.getString(1);
                    AppState.sliceCounts[i] = cursor.getInt(2);
                    AppState.sliceDurations[i] = cursor.getFloat(3);
                    // Angle is the slice's share of total duration in degrees: 300 out of 1200
                    // gives 90.
                    AppState.sliceAngles[i] = (AppState.sliceDurations[i] * 360) / AppState.totalDuration;

                    // longestSliceName is not reset here, so it keeps the longest name from any
                    // earlier load as well.
                    if(AppState.sliceNames[i].length() > AppState.longestSliceName.length())
                    {
                        AppState.longestSliceName = AppState.sliceNames[i];
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // Hands the row count to the views and animates them only when the chart query returned
        // rows and both views were found.
        if(cursor!=null && cursor.getCount() > 0 && circularView!=null && tabularView!=null){
            //set data discovered earlier
            circularView.sliceCount = cursor.getCount();
            tabularView.rowCount = cursor.getCount();
            tabularView.requestLayout();
            circularView.clampSliceCount();


            // One animation object per view: a shared one is ended by the first view and never
            // ends on the table, which then stays unshown.
            Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.alpha);
            fadeIn.reset();
            circularView.startAnimation(fadeIn);

            fadeIn = AnimationUtils.loadAnimation(context, R.anim.alpha);
            tabularView.startAnimation(fadeIn);
        }

        // The "Chart" screen view is sent on every onStart2 that gets past the early return.
        tracker.set("&cd","Chart");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public final void onFinish() {
        // The static views can still be null when onStart2 returned before finding them.
        if (circularView != null)
            circularView.redraw();
        if (tabularView != null)
            tabularView.refresh();

        //Close data-set if opened
        if(cursor != null && !cursor.isClosed())
            cursor.close();

        // Nulling the field stops a later onStart2 from seeing a cursor left over from this load.
        cursor = null;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Reusing onFinish releases the cursor whenever the fragment leaves the screen.
        onFinish();
    }
}
