/*
 * Handles the two buttons of the caller-details summary for the CallerDetailsFragment it is given.
 * The share button packs the figures and arrays that populateStats left on the fragment into a
 * Bundle and shows a PostEntryFragment over R.id.container. It also flags the social list as
 * sharing, so back closes only that view. The entries button swaps the summary row for the entries
 * row and fills the list from the same query choice populateStats makes.
 */
package se.lanmedex.calisticfree.history;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TableRow;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.format.CallEntryCursorAdapter;

final class CallerDetailsClickListener implements android.view.View.OnClickListener {
	final CallerDetailsFragment owner;

	CallerDetailsClickListener(CallerDetailsFragment fragment) {
		owner = fragment;
	}

	public final void onClick(View view) {
		Bundle args;
		switch (view.getId()) {
		case R.id.bttnShare:
			args = new Bundle();

			// Keys must match what PostEntryFragment.onStart reads; counts rows 1, 2 and 3 are
			// incoming, outgoing and missed, column 0 the call count and column 1 the summed
			// duration.
			args.putInt("callerId", owner.callerId);
			args.putString("DisplayName", owner.displayName);
			args.putLong("since", owner.since);

			args.putInt("ccInc", owner.counts[1][0]);
			args.putInt("ccOut", owner.counts[2][0]);
			args.putInt("ccMis", owner.counts[3][0]);

			args.putInt("durInc", owner.counts[1][1]);
			args.putInt("durOut", owner.counts[2][1]);

			args.putInt("callMax", owner.maxCalls);
			args.putIntArray("callsArray", owner.callsArray);
			args.putIntArray("typesArray", owner.typesArray);

			// Kept on the owner so its onFinish can forward back presses to the share view.
			owner.shareFragment = new PostEntryFragment();
			owner.shareFragment.setArguments(args);

			((SocialListFragment) AppState.socialFragment).shareShowing = true;
			
			owner.getChildFragmentManager().beginTransaction().replace(R.id.container, owner.shareFragment, "share").addToBackStack(null)
					.commit();
			break;
		case R.id.bttnEntries:
			// Mode 1 makes the owner's next onFinish rebuild the summary instead of removing the
			// fragment.
			owner.mode = 1;

			CallerDetailsFragment.detailsRow.setVisibility(View.GONE);
			CallerDetailsFragment.entriesRow.setVisibility(View.VISIBLE);

			owner.listView = (ListView) owner.rootView.findViewById(R.id.list);

			// The entries list takes the height of the summary row it replaces
			TableRow.LayoutParams tlp = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					CallerDetailsFragment.detailsRow.getHeight(), 1.0f);
			owner.listView.setLayoutParams(tlp);

			// callerId -1 means no contact; a name equal to "unknown" in any case uses the unknown
			// query, any other name is bound as the number.
			if (owner.callerId != -1) {

				owner.cursor = AppState.database.rawQuery(AppState.entriesByContactQuery(),
						new String[] { String.valueOf(owner.callerId) });

			} else {
				if (owner.displayName.compareToIgnoreCase("unknown") == 0) {
					owner.cursor = AppState.database.rawQuery(AppState.unknownEntriesQuery(), null);
				} else {
					owner.cursor = AppState.database.rawQuery(
							AppState.entriesByNumberQuery(), new String[] { owner.displayName });
				}
			}

			String[] from = { "_id",
					"duration", "lng_date",
					"callType" };

			int[] to = { R.id.r1c1, R.id.r1c2 };

			CallEntryCursorAdapter callerAdapter = new CallEntryCursorAdapter(
					owner.context, owner.cursor, from, to);

			owner.listView.setAdapter(callerAdapter);
		}
	}

}
