/*
 * Lists callers from AppState.socialQuery and routes back presses to its details child. onStart2
 * totals every HistoryLog duration into AppState.totalDuration, then binds the social query to the
 * list and publishes the cursor as AppState.socialCursor, which CallerDetailsFragment reads by
 * position. shareShowing and detailFragment are set by the details and share classes and decide
 * what back closes.
 */
package se.lanmedex.calisticfree.history;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.format.CallListAdapter;
import se.lanmedex.calisticfree.format.StatsCallback;

public class SocialListFragment extends Fragment implements StatsCallback {

	private Context context;

	private View rootView;

	ListView socialList;
	private Cursor cursor;

	public Fragment detailFragment = null;

	private Tracker tracker;
	
	/**
	 * True while a PostEntryFragment is shown; set by the share button, cleared by
	 * CallerDetailsFragment.onFinish.
	 */
	public boolean shareShowing = false;
	

	// List item click actions

	private AdapterView.OnItemClickListener itemClickListener = new SocialItemClickListener(this);

	public SocialListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.context = this.getActivity();

		tracker = EasyTracker.getInstance(this.context);

		rootView = inflater.inflate(R.layout.layout_social, container, false);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (!AppState.suspended) {
			socialList = (ListView) rootView.findViewById(R.id.listSocial);
			socialList.setOnItemClickListener(itemClickListener);
		}
	}

	@Override
	public void onStart2() {

		// When the database is null or closed the list stays unbound, but the screen view is still
		// sent.
		if (AppState.database != null) {

			if (AppState.database.isOpen()) {
				cursor = AppState.database.rawQuery("SELECT SUM(duration) FROM HistoryLog", null);
				cursor.moveToFirst();
				AppState.totalDuration = cursor.getLong(0);
				cursor.close();

				// LOG
				cursor = AppState.database.rawQuery(AppState.socialQuery(), null);

				String[] from = { "_id", "DisplayName",
						"CallCounts", "SumDuration", "FirstCall",
						"PhotoId" };

				int[] to = { R.id.r1c1, R.id.r1c2, R.id.profilePic };

				CallListAdapter logAdapter = new CallListAdapter(this.context, cursor, from, to);
				socialList.setAdapter(logAdapter);
				AppState.socialCursor = cursor;
			}
		}

		tracker.set("&cd", "Social");
		tracker.send(MapBuilder.createAppView().build());

	}

	@Override
	public void onFinish() {

		// The child's onFinish clears detailFragment only when it removes itself; in entries or
		// share mode clicks stay off.
		if (detailFragment != null) {
			((StatsCallback) detailFragment).onFinish();

			if (detailFragment == null) {
				socialList.setOnItemClickListener(itemClickListener);
			}
		} else {
			// The list cursor is closed only when no details view is open.
			if (cursor != null) {
				cursor.close();
			}

		}
	}

}
