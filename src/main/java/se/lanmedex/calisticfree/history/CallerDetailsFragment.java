/*
 * Shows one caller's summary: name, first-call date, contact photo, incoming and outgoing duration
 * bars and a call-type chart, with share and entries buttons. onStart reads the row picked by the
 * "position" argument from AppState.socialCursor. populateStats then runs a grouped HistoryLog
 * query into counts and a per-entry query into callsArray, typesArray and maxCalls, and animates
 * the views. CallerDetailsClickListener reads these fields, and mode tells onFinish whether back
 * removes the fragment or returns from the entries list. The row and view fields are static, so
 * they point at the most recently started instance.
 */
package se.lanmedex.calisticfree.history;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.text.DateFormat;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.Views.CircularViewCallType;
import se.lanmedex.calisticfree.Views.Social_HorizontalBarView;
import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.format.StatsCallback;
import se.lanmedex.calisticfree.format.TextUtils;

public final class CallerDetailsFragment extends Fragment implements StatsCallback {

	// 0 = summary shown, 1 = entries list shown
	public int mode = 0;

	/**
	 * Contact id from column 0 of the social row; -1 means displayName holds a number or the
	 * "unknown" label instead.
	 */
	int callerId;
	private static TextView nameView;
	private static TextView sinceView;
	private static Social_HorizontalBarView outgoingBar;
	private static Social_HorizontalBarView incomingBar;
	private static CircularViewCallType callTypeChart;
	private static ImageView shareButton;
	private static ImageView entriesButton;
	/**
	 * Static and set in onStart; populateStats and the entries button use both rows, so onStart
	 * must find them first.
	 */
	static TableRow detailsRow;
	static TableRow entriesRow;

	Context context;
	View rootView;
	ListView listView;
	Fragment shareFragment;
	Cursor cursor;
	/**
	 * Indexed [type][field]: rows 0 other, 1 incoming, 2 outgoing, 3 missed; fields 0 call count,
	 * 1 summed duration, 2 first-call time narrowed to int.
	 */
	int[][] counts;
	/**
	 * One slot per row of the entries query: column 1 into callsArray, column 3 into typesArray;
	 * maxCalls holds the largest callsArray value.
	 */
	int[] callsArray;
	int[] typesArray;
	private Bundle arguments;
	/**
	 * Holds the list row from the arguments in onStart, then serves as the fill index in
	 * populateStats.
	 */
	private int position;
	private int barHeight = 0;
	int maxCalls;
	String displayName;
	long since;

	private Tracker tracker;

	public CallerDetailsFragment() {
		position = 0;
		callerId = 0;
		barHeight = 0;
		maxCalls = 0;
		displayName = "";
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.context = getActivity();

		tracker = EasyTracker.getInstance(this.context);

		this.rootView = inflater.inflate(R.layout.layout_social_callerdetails, container, false);
		return rootView;
	}

	public final void onStart() {
		super.onStart();

		// While AppState.suspended is set nothing is read and populateStats does not run.
		if (!AppState.suspended) {

			mode = 0;
			this.context = getActivity();

			this.arguments = getArguments();
			if (arguments != null) {

				position = arguments.getInt("position", 0);

				// LOG
				if (AppState.socialCursor != null && AppState.socialCursor.getCount() != 0) {
					AppState.socialCursor.moveToFirst();
					AppState.socialCursor.moveToPosition(position);

					// Only allocated when the social cursor has rows; zeroed on each start so
					// types missing from the grouped query stay 0.
					counts = new int[4][3];
					counts[0][0] = counts[0][1] = counts[0][2] = 0;
					counts[1][0] = counts[1][1] = counts[1][2] = 0;
					counts[2][0] = counts[2][1] = counts[2][2] = 0;
					counts[3][0] = counts[3][1] = counts[3][2] = 0;

					callerId = AppState.socialCursor.getInt(0);
					displayName = AppState.socialCursor.getString(1);
					
					// A 25-character name becomes its first 20 characters plus "...", 23 in all;
					// the shortened value stays in displayName and goes into the share bundle.
					if (displayName.length() > 20) {
						displayName = displayName.substring(0, 20) + "...";
					}
					// Column 5 of the social row is a millisecond time, shown through the default
					// DateFormat in the since string.
					since = AppState.socialCursor.getLong(5);

					nameView = (TextView) rootView.findViewById(R.id.txtCallerName);
					nameView.setText(displayName);

					sinceView = (TextView) rootView.findViewById(R.id.txtSince);
					sinceView.setText(String.format(getResources().getString(R.string.since), DateFormat.getInstance().format(since)));

					final ImageView photo = (ImageView) rootView.findViewById(R.id.profilePic);

					if (photo != null) {
						// Builds the photo directory URI of contact callerId; if setImageURI
						// leaves no drawable, the unknown image is used.
						Uri uriImage = Uri.withAppendedPath(
								ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
										callerId), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
						photo.setImageURI(uriImage);

						if (photo.getDrawable() == null) {
							photo.setImageResource(R.drawable.unknown);
						}
					}

					detailsRow = (TableRow) rootView.findViewById(R.id.tblCD);
					entriesRow = (TableRow) rootView.findViewById(R.id.tblCE);

				}
			}

			populateStats();
		}
	}

	@Override
	public final void onStart2() {
		// Sends a "CallerDetails" screen view to the analytics tracker.
		tracker.set("&cd", "CallerDetails");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public final void onFinish() {

		// While the share view is up, back closes only that view. Otherwise the cursor is closed,
		// then mode 0 removes this fragment and mode 1 returns to the summary.
		if (!((SocialListFragment) AppState.socialFragment).shareShowing) {
			if (cursor != null) {
				cursor.close();
			}
			switch (mode) {
			case 0:
				((SocialListFragment) AppState.socialFragment).detailFragment = null;
				this.getChildFragmentManager().beginTransaction().remove(this).commit();
				

				break;
			case 1:
				// Back from the entries list to the summary
				populateStats();
				break;
			}
		}
		else{
			((StatsCallback) shareFragment).onFinish();
			((SocialListFragment) AppState.socialFragment).shareShowing = false;
		}
	}

	private void populateStats() {

		// Resetting mode here means the next back press from the summary removes the fragment.
		mode = 0;

		detailsRow.setVisibility(View.VISIBLE);
		entriesRow.setVisibility(View.GONE);

		shareButton = (ImageView) rootView.findViewById(R.id.bttnShare);
		shareButton.setOnClickListener(clickListener);
		entriesButton = (ImageView) rootView.findViewById(R.id.bttnEntries);
		entriesButton.setOnClickListener(clickListener);

		// Bars are 5% of AppState.screenHeight plus 5 px, so a size of 800 gives 40 + 5 = 45.
		barHeight = (int) (AppState.screenHeight * 0.05f);

		outgoingBar = (Social_HorizontalBarView) rootView.findViewById(R.id.hbView11);
		outgoingBar.getLayoutParams().height = barHeight + 5;
		outgoingBar.style = 1;

		incomingBar = (Social_HorizontalBarView) rootView.findViewById(R.id.hbView12);
		incomingBar.getLayoutParams().height = barHeight + 5;
		incomingBar.style = 2;

		callTypeChart = (CircularViewCallType) rootView.findViewById(R.id.CircularViewCallType1);

		// One row per call type with count, summed duration and first call, ordered by callType.
		if (callerId != -1) {
			cursor = AppState.database
					.rawQuery(
							"SELECT _id, DisplayName, callType, Count(duration) as CallCounts, Sum(duration) as SumDuration, MIN(lng_date) as FirstCall FROM HistoryLog WHERE ContactId="
									+ String.valueOf(callerId) + " GROUP BY ContactId, DisplayName, callType ORDER BY callType ASC;",
							null);

		} else {
			if (displayName.compareToIgnoreCase("unknown") == 0) {
				cursor = AppState.database
						.rawQuery(
								"SELECT _id, 'Unknown', callType, Count(duration) as CallCounts, Sum(duration) as SumDuration, MIN(lng_date) as FirstCall FROM HistoryLog WHERE number='-1' AND ContactId=-1 GROUP BY ContactId, 2, callType ORDER BY callType ASC;",
								null);
			} else {
				cursor = AppState.database
						.rawQuery(
								"SELECT _id, number, callType, Count(duration) as CallCounts, Sum(duration) as SumDuration, MIN(lng_date) as FirstCall FROM HistoryLog WHERE number=?"
										+ " GROUP BY ContactId, number, callType ORDER BY callType ASC;",
								new String[] { displayName });
			}
		}

		if (cursor != null && cursor.getCount() != 0) {

			cursor.moveToFirst();

			final TextView incomingDurationView = (TextView) rootView.findViewById(R.id.txtIncCalls);
			final TextView outgoingDurationView = (TextView) rootView.findViewById(R.id.txtOutCalls);

			int callType = 0;
			do {

				// Maps call-log types to counts rows; any other type lands in row 0, where the
				// last such row read wins.
				if (cursor.getInt(2) == CallLog.Calls.INCOMING_TYPE) {
					callType = 1;
				} else if (cursor.getInt(2) == CallLog.Calls.OUTGOING_TYPE) {
					callType = 2;
				} else if (cursor.getInt(2) == CallLog.Calls.MISSED_TYPE) {
					callType = 3;
				} else {
					callType = 0;
				}

				counts[callType][0] = cursor.getInt(3);
				// Summed duration and first-call time are read as long and narrowed to int.
				counts[callType][1] = (int) cursor.getLong(4);
				counts[callType][2] = (int) cursor.getLong(5);

			} while (cursor.moveToNext());

			cursor.close();

			incomingDurationView.setText(TextUtils.formatDuration(counts[1][1]));
			outgoingDurationView.setText(TextUtils.formatDuration(counts[2][1]));

			// Both bars scale against the duration of all three types. outgoingBar shows type 2
			// and incomingBar type 1, so durations 60, 120 and 0 give a maximum of 180 and an
			// outgoing value of 120.
			outgoingBar.maximum = counts[1][1] + counts[2][1] + counts[3][1];
			outgoingBar.value = counts[2][1];
			outgoingBar.updateGradients();

			incomingBar.maximum = counts[1][1] + counts[2][1] + counts[3][1];
			incomingBar.value = counts[1][1];
			incomingBar.updateGradients();

			callTypeChart.incomingCount = counts[1][0];
			callTypeChart.outgoingCount = counts[2][0];
			callTypeChart.missedCount = counts[3][0];
			callTypeChart.invalidate();

			// Second query lists single entries, the same choice the entries button makes; values
			// 30, 90 and 45 in column 1 give maxCalls 90.
			if (callerId != -1) {

				cursor = AppState.database.rawQuery(AppState.entriesByContactQuery(), new String[] { String.valueOf(callerId) });

			} else {
				if (displayName.compareToIgnoreCase("unknown") == 0) {
					cursor = AppState.database.rawQuery(AppState.unknownEntriesQuery(), null);
				} else {
					cursor = AppState.database.rawQuery(AppState.entriesByNumberQuery(), new String[] { displayName });
				}
			}

			// With no entry rows the arrays and maxCalls keep their earlier values.
			if (cursor != null && cursor.getCount() > 0) {

				cursor.moveToFirst();

				callsArray = new int[cursor.getCount()];
				typesArray = new int[cursor.getCount()];
				position = 0;
				maxCalls = 0;
				do {

					callsArray[position] = cursor.getInt(1);
					typesArray[position] = cursor.getInt(3);

					if (callsArray[position] > maxCalls) {
						maxCalls = callsArray[position];
					}
					position++;

				} while (cursor.moveToNext());

			}

			cursor.close();

			// One scale animation runs on both bars and an alpha fade on the chart.
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale);
			anim.reset();
			outgoingBar.startAnimation(anim);
			incomingBar.startAnimation(anim);

			anim = AnimationUtils.loadAnimation(context, R.anim.alpha);
			anim.reset();
			callTypeChart.startAnimation(anim);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Field initializer, so each fragment gets its own listener bound to itself; populateStats
	 * attaches it to both buttons.
	 */
	public View.OnClickListener clickListener = new CallerDetailsClickListener(this);

}
