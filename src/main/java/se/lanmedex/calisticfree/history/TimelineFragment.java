/*
 * Shows a ByTime_TimeLineView filled by a background StatsLoaderThread. onStart2 resets the view
 * and starts a new thread with the shared TimelineHandler; onFinish, also run on pause, sets the
 * static cancelled flag and waits for the thread. The view, cursor and handler are static so
 * TimelineHandler can reach them.
 */
package se.lanmedex.calisticfree.history;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import se.lanmedex.calisticfree.Views.ByTime_TimeLineView;
import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.format.StatsCallback;

public class TimelineFragment extends Fragment implements StatsCallback {

	private static StatsLoaderThread timelineThread;

	private Context context;
	private Tracker tracker;

	static ByTime_TimeLineView timeLineView;

	static Cursor cursor;

	static final Handler handler = new TimelineHandler();

	public TimelineFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = this.getActivity();
		tracker = EasyTracker.getInstance(context);

		timeLineView = new ByTime_TimeLineView(context);

		return timeLineView;
	}

	@Override
	public void onStart2() {
		if (!AppState.suspended) {

			timeLineView.initialize();
			timeLineView.clearData();

			timelineThread = new StatsLoaderThread(handler);
			// The flag is static and shared, so a cancel left by the last onFinish is cleared here
			// before the new thread starts.
			StatsLoaderThread.cancelled = false;

			timelineThread.start();

			tracker.set("&cd", "Timeline");
			tracker.send(MapBuilder.createAppView().build());
		}
	}

	public void onFinish() {

		if (timelineThread != null) {
			StatsLoaderThread.cancelled = true;
			try {
				// Blocks the calling thread until the loader ends; an interrupt only prints the
				// stack trace.
				timelineThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		onFinish();
	}

}
