/*
 * Background loader that fills the shared timeline view from the history database in two passes
 * and reports progress through a Handler. The first query ranks up to ten contacts by total
 * duration and sets the series labels and the maximum. The second replays each history row into
 * per-series totals, posting a message and pausing 50 ms per row. A static cancelled flag is
 * checked between rows, and each exit path ends with a message whose what is 90.
 */
package se.lanmedex.calisticfree.history;

import android.os.Handler;
import android.os.Message;

import java.text.DateFormat;
import java.util.Date;

import se.lanmedex.calisticfree.format.AppState;

final class StatsLoaderThread extends Thread {
	/**
	 * Static, so setting it affects the running loader; it is read between rows, and the
	 * constructor clears it.
	 */
	public static boolean cancelled = false;
	private Handler handler;
	private Message doneMessage;
	private String[] names;
	private int[] ids;
	private int topDuration = 0;
	private static int index = 0;
	
	/**
	 * The what value 90 lets the handler tell completion apart from the per-row progress messages,
	 * which Message.obtain leaves at what 0.
	 */
	private void notifyDone(){
		interrupt();
		handler.sendMessage(doneMessage);
	}

	
	@Override
	public final void run() {
		doneMessage = new Message();
		doneMessage.what = 90;
		
		if(!cancelled && AppState.database!=null ) {			
			TimelineFragment.cursor = AppState.database.rawQuery("SELECT ContactId, DisplayName, Sum(duration) as SumDuration FROM HistoryLog "
					+ "GROUP BY ContactId, DisplayName HAVING SumDuration>=1 ORDER BY SumDuration DESC LIMIT 10;", null);
			TimelineFragment.cursor.moveToFirst();
			AppState.count = TimelineFragment.cursor.getCount();
			if(AppState.count != 0 && !cancelled){
				// Rows are sorted by summed duration descending, so the first row holds the
				// largest total, stored as maxDuration.
				topDuration = TimelineFragment.cursor.getInt(2);
				TimelineFragment.timeLineView.maxDuration = topDuration;
				names = new String[AppState.count];
				ids = new int[AppState.count];
				index = 0;
				do{
					ids[index] = TimelineFragment.cursor.getInt(0);
					names[index] = TimelineFragment.cursor.getString(1);
					TimelineFragment.timeLineView.seriesLabels[index] = names[index];
					index++;
				} while(!cancelled && TimelineFragment.cursor.moveToNext());
				
				// The ranking cursor is closed before the shared cursor field is reassigned to the
				// history query.
				TimelineFragment.cursor.close();
				
				if(cancelled){
					notifyDone();
					return;
				}
				TimelineFragment.cursor = AppState.database.rawQuery(AppState.historyQuery(), null);
				TimelineFragment.cursor.moveToFirst();
				int usersIndex = 0;
				index = 0;
				TimelineFragment.timeLineView.totalCalls = TimelineFragment.cursor.getCount();
				do {
					// Matches the row against the ranked contacts by both id and display name to
					// pick its series slot.
					if(ids[0] == TimelineFragment.cursor.getInt(0) && TimelineFragment.cursor.getString(1).equals(names[0]))
						usersIndex = 0;
					else if(ids[1] == TimelineFragment.cursor.getInt(0) && TimelineFragment.cursor.getString(1).equals(names[1]))
						usersIndex = 1;
					else if(ids[2] == TimelineFragment.cursor.getInt(0) && TimelineFragment.cursor.getString(1).equals(names[2]))
						usersIndex = 2;
					else if(ids[3] == TimelineFragment.cursor.getInt(0) && TimelineFragment.cursor.getString(1).equals(names[3]))
						usersIndex = 3;
					else if(ids[4] == TimelineFragment.cursor.getInt(0) && TimelineFragment.cursor.getString(1).equals(names[4]))
						usersIndex = 4;
					else if(ids[5] == TimelineFragment.cursor.getInt(0) && TimelineFragment.cursor.getString(1).equals(names[5]))
						usersIndex = 5;
					else if(ids[6] == TimelineFragment.cursor.getInt(0) && TimelineFragment.cursor.getString(1).equals(names[6]))
						usersIndex = 6;
					else if(ids[7] == TimelineFragment.cursor.getInt(0) && TimelineFragment.cursor.getString(1).equals(names[7]))
						usersIndex = 7;
					else if(ids[8] == TimelineFragment.cursor.getInt(0) && TimelineFragment.cursor.getString(1).equals(names[8]))
						usersIndex = 8;
					else if(ids[9] == TimelineFragment.cursor.getInt(0) && TimelineFragment.cursor.getString(1).equals(names[9]))
						usersIndex = 9;
					TimelineFragment.timeLineView.timeStep = TimelineFragment.cursor.getInt(2);
					TimelineFragment.timeLineView.seriesDurations[usersIndex] += TimelineFragment.cursor.getInt(2);
					TimelineFragment.timeLineView.seriesCounts[usersIndex] += 1;
					// Column 3 is read as milliseconds since the epoch and shown in the default
					// locale's short date-time format.
					Date d = new Date(TimelineFragment.cursor.getLong(3));
					TimelineFragment.timeLineView.label = DateFormat.getInstance().format(d);
					index++;
					TimelineFragment.timeLineView.currentCalls = index;
					// One message per row tells the handler that currentCalls, the label and the
					// series totals have changed.
					handler.sendMessage(Message.obtain());
					try {
						// The 50 ms pause spreads the replay over time, so 200 history rows take
						// about 10 seconds.
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				} while(!cancelled && TimelineFragment.cursor.moveToNext());
				
				TimelineFragment.cursor.close();
				notifyDone();
			}
			else{
				// No contact passed the HAVING filter, so the view's maximum and call total are
				// set to zero before completion.
				TimelineFragment.timeLineView.maxDuration = 0;
				TimelineFragment.timeLineView.totalCalls = 0;
				notifyDone();
			}
		}
		else{
			notifyDone();	
		}
		
	}
	
	StatsLoaderThread(Handler handler){
		this.handler = handler;
		// Clears any earlier cancellation so that the new loader runs.
		cancelled = false;
	}

}
