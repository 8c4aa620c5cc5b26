/*
 * Gathers call statistics from the HistoryLog table in AppState's database and counts the system
 * call-log entries newer than the latest logged one. refresh takes the greatest lng_date from
 * HistoryLog, then counts CallLog.Calls rows with a later date. computeStatistics works out
 * local-midnight starts for today, this week, month and year and for the span before each, runs
 * one grouped aggregate query per span plus four all-time queries, and fills two parallel
 * [6][5][3] grids of integers and display strings. The two methods do not depend on each other,
 * and callers read results through the getters afterwards.
 */
package se.lanmedex.calisticfree.format;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.Calendar;

public final class CallStats {
	/**
	 * Number of system call-log entries dated after lastCallDate, as set by refresh.
	 */
	private int newCallCount;
	/**
	 * Indexed [row][column][span]. Rows 1 to 5 hold total duration, call count, outgoing duration,
	 * incoming duration and missed count; columns 1 to 4 are day, week, month and year; span 1 is
	 * the current period and span 2 the one before. Row 0 holds all-time figures, with column 1
	 * outgoing, 2 incoming, 3 missed, 4 every type, and span 1 the duration, span 2 the count.
	 */
	private int[][][] rawStats;
	/**
	 * Same indices as rawStats, as display strings: durations through TextUtils.formatDuration,
	 * counts as decimal text.
	 */
	private String[][][] formattedStats;
	/**
	 * Greatest lng_date seen in HistoryLog; it stays 0 until refresh finds a row, so the first
	 * count then covers every call-log entry dated after 0.
	 */
	private long lastCallDate;
	private Context context;
	/**
	 * Working calendar, replaced by clearTime before each boundary is computed.
	 */
	private Calendar calendar;
	
	
	public CallStats(Context context) {
		this.context = context;
		// The grids exist from construction, so the getters return zeros and null strings before
		// computeStatistics has run.
		rawStats = new int[6][5][3];
		formattedStats = new String[6][5][3];
	}
	
	public final void refresh() {
		// HistoryLog is read first so that the call-log count uses the updated lastCallDate.
		try {
			Cursor query;
			// Not distinct, one column, newest first, limit "1": the single row is the latest
			// logged date. With an empty table lastCallDate keeps its previous value.
			if ((query = AppState.database.query(false, "HistoryLog", new String[] {"lng_date"}, null, null, null, null, "lng_date DESC", "1")) != null && query.getCount() > 0) {
				query.moveToFirst();
				lastCallDate = query.getLong(0);
			}
			
			// Closed whether or not it held a row.
			if (query != null)
				query.close();
			
			// Counts system call-log rows strictly newer than lastCallDate; CallLog dates are
			// milliseconds since the epoch, so lng_date is compared in that unit.
			query = this.context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
		     "date > " + Long.toString(lastCallDate), null, "date ASC");
			if (query != null) { 										
			    newCallCount = query.getCount(); 						
			    query.close(); 											
			} else { 													
				// A null cursor counts as no new calls.
				newCallCount = 0; 
			}
		} catch (Exception e) {
			// Any exception ends refresh early: fields already updated keep their new values and
			// the rest keep their old ones.
			;
		}
	} 

	/**
	 * Value from the most recent successful HistoryLog read in refresh.
	 */
	public final long getLastCallDate() {
		return lastCallDate;
	}

	public final int getNewCallCount() {
		return newCallCount;
	}	
	
	/**
	 * Replaces calendar with a new instance at the current moment and unsets the hour, minute,
	 * second and millisecond fields, and AM_PM, which would otherwise put an afternoon at noon.
	 * Each boundary calls this first, so it starts from today rather than from the boundary
	 * computed before it.
	 */
	private void clearTime() {
		calendar = Calendar.getInstance();
		calendar.clear(Calendar.HOUR_OF_DAY);
		calendar.clear(Calendar.HOUR);
		calendar.clear(Calendar.AM_PM);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);		
	}
	
	/**
	 * Assigns fresh arrays first, so grids obtained earlier from the getters keep their old
	 * contents rather than seeing this run's values.
	 */
	public final void computeStatistics() {
		rawStats = new int[6][5][3];
		formattedStats = new String[6][5][3];
		
		// Yesterday at local midnight: DATE - 1 relies on lenient normalisation, so on the first
		// of a month the date 0 becomes the last day of the month before.
		clearTime();
		// Last Day 
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
		long ld = calendar.getTimeInMillis();
		
		// Last Week
		clearTime();
		// Moves to the locale's first day of this week, then one week back; with Monday as first
		// day, any day this week gives Monday of last week at midnight.
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		calendar.add(Calendar.WEEK_OF_YEAR, -1);
		long lw = calendar.getTimeInMillis();
		
		// Last Month
		clearTime();
		// The day is set to 1 before the month moves back, so a 31st never lands in a shorter
		// month and rolls forward; in January the month becomes -1 and rolls to December of the
		// year before.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
		long lm = calendar.getTimeInMillis();		

		// Last Year
		clearTime();
		// First day of this year, then the year is moved back, giving the first day of last year.
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
		long ly = calendar.getTimeInMillis();		
		
		// Default values
		formattedStats[0][1][1] = formattedStats[0][2][1] = formattedStats[0][3][1] = formattedStats[0][0][1] = formattedStats[0][4][1] = "00:00:00";
		// Defaults kept when a span query finds no rows or the database is absent: "00:00:00" in
		// every duration cell and "0" in every count cell, following the row meanings given for
		// rawStats.
		formattedStats[0][1][2] = formattedStats[0][2][2] = formattedStats[0][3][2] = formattedStats[0][0][2] = formattedStats[0][4][2] = "0";		
		formattedStats[1][1][1] = formattedStats[1][2][1] = formattedStats[1][3][1] = formattedStats[1][0][1] = formattedStats[1][4][1] = "00:00:00";
		formattedStats[1][1][2] = formattedStats[1][2][2] = formattedStats[1][3][2] = formattedStats[1][0][2] = formattedStats[1][4][2] = "00:00:00";
		formattedStats[2][1][1] = formattedStats[2][2][1] = formattedStats[2][3][1] = formattedStats[2][0][1] = formattedStats[2][4][1] = "0";
		formattedStats[2][1][2] = formattedStats[2][2][2] = formattedStats[2][3][2] = formattedStats[2][0][2] = formattedStats[2][4][2] = "0";
		formattedStats[3][1][1] = formattedStats[3][2][1] = formattedStats[3][3][1] = formattedStats[3][0][1] = formattedStats[3][4][1] = "00:00:00";
		formattedStats[3][1][2] = formattedStats[3][2][2] = formattedStats[3][3][2] = formattedStats[3][0][2] = formattedStats[3][4][2] = "00:00:00";
		formattedStats[4][1][1] = formattedStats[4][2][1] = formattedStats[4][3][1] = formattedStats[4][0][1] = formattedStats[4][4][1] = "00:00:00";
		formattedStats[4][1][2] = formattedStats[4][2][2] = formattedStats[4][3][2] = formattedStats[4][0][2] = formattedStats[4][4][2] = "00:00:00";
		formattedStats[5][1][1] = formattedStats[5][2][1] = formattedStats[5][3][1] = formattedStats[5][0][1] = formattedStats[5][4][1] = "0";		
		formattedStats[5][1][2] = formattedStats[5][2][2] = formattedStats[5][3][2] = formattedStats[5][0][2] = formattedStats[5][4][2] = "0";				
		
		// Today
		clearTime();
		// Today at midnight; the current week start is then taken from this same calendar.
		long td = calendar.getTimeInMillis();		
		// Current Week
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		long cw = calendar.getTimeInMillis();
		// Current Month, from today: the week may start in the month before
		clearTime();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// First day of this month at midnight.
		long cm = calendar.getTimeInMillis();		
		// Current Year
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		// DAY_OF_YEAR is set after DAY_OF_MONTH, and Calendar resolves by the most recently set
		// field, giving the first day of this year.
		long cy = calendar.getTimeInMillis();		
		
		// With no database every cell keeps its default and rawStats stays all zero.
		if (AppState.database != null) { 
			// Each span query groups HistoryLog by callType, returning its summed duration and
			// COUNT(duration), which skips rows whose duration is NULL. A previous span runs from
			// its start up to, not including, the current span's start; a current span has no
			// upper bound.
			Cursor hlog;

			// LSD
			hlog = AppState.database.query("HistoryLog", new String[] { "callType", "SUM(duration) as Total", "Count(duration)" }, "(lng_date >= " + String.valueOf(ld) + " AND lng_date < " + String.valueOf(td) + ")", null, "callType", null, null);
			// An empty span gives no rows and leaves the defaults. Outgoing and incoming durations
			// go to rows 3 and 4, the missed count to row 5, and every group, whatever its type,
			// adds to rows 1 and 2. Example: outgoing 2 calls totalling 300 s, incoming 1 of 120 s
			// and missed 1 of 0 s give 300, 120 and 1, with a total of 420 s over 4 calls.
			if (hlog != null && hlog.getCount() > 0) {
				hlog.moveToFirst();
				do {
					if (hlog.getInt(0) == CallLog.Calls.OUTGOING_TYPE) rawStats[3][1][2] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.INCOMING_TYPE) rawStats[4][1][2] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.MISSED_TYPE) rawStats[5][1][2] = hlog.getInt(2);
					rawStats[1][1][2] += hlog.getInt(1);
					rawStats[2][1][2] += hlog.getInt(2);			
				} while (hlog.moveToNext());
				
				formattedStats[1][1][2] = TextUtils.formatDuration(rawStats[1][1][2]);
				formattedStats[2][1][2] = Integer.toString(rawStats[2][1][2]);
				formattedStats[3][1][2] = TextUtils.formatDuration(rawStats[3][1][2]);
				formattedStats[4][1][2] = TextUtils.formatDuration(rawStats[4][1][2]);
				formattedStats[5][1][2] = Integer.toString(rawStats[5][1][2]);
			}
			// CSD
			hlog.close();
			// Today, from midnight on: column 1, span 1.
			hlog = AppState.database.query("HistoryLog", new String[] { "callType", "SUM(duration) as Total", "Count(duration)" }, "(lng_date >= " + String.valueOf(td) + ")", null, "callType", null, null);
			if (hlog != null && hlog.getCount() > 0) {
				hlog.moveToFirst();
				do {
					if (hlog.getInt(0) == CallLog.Calls.OUTGOING_TYPE) rawStats[3][1][1] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.INCOMING_TYPE) rawStats[4][1][1] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.MISSED_TYPE) rawStats[5][1][1] = hlog.getInt(2);
					rawStats[1][1][1] += hlog.getInt(1);
					rawStats[2][1][1] += hlog.getInt(2);			
				} while (hlog.moveToNext());
				
				formattedStats[1][1][1] = TextUtils.formatDuration(rawStats[1][1][1]);
				formattedStats[2][1][1] = Integer.toString(rawStats[2][1][1]);
				formattedStats[3][1][1] = TextUtils.formatDuration(rawStats[3][1][1]);
				formattedStats[4][1][1] = TextUtils.formatDuration(rawStats[4][1][1]);
				formattedStats[5][1][1] = Integer.toString(rawStats[5][1][1]);				
			}
			
			// LSW
			hlog.close();
			// Last week, from lw up to cw: column 2, span 2.
			hlog = AppState.database.query("HistoryLog", new String[] { "callType", "SUM(duration) as Total", "Count(duration)" }, "(lng_date >= " + String.valueOf(lw) + " AND lng_date < " + String.valueOf(cw) + ")", null, "callType", null, null);
			if (hlog != null && hlog.getCount() > 0) {
				hlog.moveToFirst();
				do {
					if (hlog.getInt(0) == CallLog.Calls.OUTGOING_TYPE) rawStats[3][2][2] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.INCOMING_TYPE) rawStats[4][2][2] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.MISSED_TYPE) rawStats[5][2][2] = hlog.getInt(2);
					rawStats[1][2][2] += hlog.getInt(1);
					rawStats[2][2][2] += hlog.getInt(2);			
				} while (hlog.moveToNext());
				
				formattedStats[1][2][2] = TextUtils.formatDuration(rawStats[1][2][2]);
				formattedStats[2][2][2] = Integer.toString(rawStats[2][2][2]);
				formattedStats[3][2][2] = TextUtils.formatDuration(rawStats[3][2][2]);
				formattedStats[4][2][2] = TextUtils.formatDuration(rawStats[4][2][2]);
				formattedStats[5][2][2] = Integer.toString(rawStats[5][2][2]);				
			}
			// CSW
			hlog.close();
			// This week, from cw on: column 2, span 1.
			hlog = AppState.database.query("HistoryLog", new String[] { "callType", "SUM(duration) as Total", "Count(duration)" }, "(lng_date >= " + String.valueOf(cw) + ")", null, "callType", null, null);
			if (hlog != null && hlog.getCount() > 0) {
				hlog.moveToFirst();
				do {
					if (hlog.getInt(0) == CallLog.Calls.OUTGOING_TYPE) rawStats[3][2][1] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.INCOMING_TYPE) rawStats[4][2][1] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.MISSED_TYPE) rawStats[5][2][1] = hlog.getInt(2);
					rawStats[1][2][1] += hlog.getInt(1);
					rawStats[2][2][1] += hlog.getInt(2);			
				} while (hlog.moveToNext());
				
				formattedStats[1][2][1] = TextUtils.formatDuration(rawStats[1][2][1]);
				formattedStats[2][2][1] = Integer.toString(rawStats[2][2][1]);				
				formattedStats[3][2][1] = TextUtils.formatDuration(rawStats[3][2][1]);
				formattedStats[4][2][1] = TextUtils.formatDuration(rawStats[4][2][1]);
				formattedStats[5][2][1] = Integer.toString(rawStats[5][2][1]);				
			}			
			
			// LSM
			hlog.close();
			// Last month, from lm up to cm: column 3, span 2.
			hlog = AppState.database.query("HistoryLog", new String[] { "callType", "SUM(duration) as Total", "Count(duration)" }, "(lng_date >= " + String.valueOf(lm) + " AND lng_date < " + String.valueOf(cm) + ")", null, "callType", null, null);
			if (hlog != null && hlog.getCount() > 0) {
				hlog.moveToFirst();
				do {
					if (hlog.getInt(0) == CallLog.Calls.OUTGOING_TYPE) rawStats[3][3][2] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.INCOMING_TYPE) rawStats[4][3][2] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.MISSED_TYPE) rawStats[5][3][2] = hlog.getInt(2);
					rawStats[1][3][2] += hlog.getInt(1);
					rawStats[2][3][2] += hlog.getInt(2);			
				} while (hlog.moveToNext());
				
				formattedStats[1][3][2] = TextUtils.formatDuration(rawStats[1][3][2]);
				formattedStats[2][3][2] = Integer.toString(rawStats[2][3][2]);
				formattedStats[3][3][2] = TextUtils.formatDuration(rawStats[3][3][2]);
				formattedStats[4][3][2] = TextUtils.formatDuration(rawStats[4][3][2]);
				formattedStats[5][3][2] = Integer.toString(rawStats[5][3][2]);								
			}
			// CSM
			hlog.close();
			// This month, from cm on: column 3, span 1.
			hlog = AppState.database.query("HistoryLog", new String[] { "callType", "SUM(duration) as Total", "Count(duration)" }, "(lng_date >= " + String.valueOf(cm) + ")", null, "callType", null, null);
			if (hlog != null && hlog.getCount() > 0) {
				hlog.moveToFirst();
				do {
					if (hlog.getInt(0) == CallLog.Calls.OUTGOING_TYPE) rawStats[3][3][1] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.INCOMING_TYPE) rawStats[4][3][1] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.MISSED_TYPE) rawStats[5][3][1] = hlog.getInt(2);
					rawStats[1][3][1] += hlog.getInt(1);
					rawStats[2][3][1] += hlog.getInt(2);			
				} while (hlog.moveToNext());
				
				formattedStats[1][3][1] = TextUtils.formatDuration(rawStats[1][3][1]);
				formattedStats[2][3][1] = Integer.toString(rawStats[2][3][1]);				
				formattedStats[3][3][1] = TextUtils.formatDuration(rawStats[3][3][1]);
				formattedStats[4][3][1] = TextUtils.formatDuration(rawStats[4][3][1]);
				formattedStats[5][3][1] = Integer.toString(rawStats[5][3][1]);								
			}						

			// LSY
			hlog.close();
			// Last year, from ly up to cy: column 4, span 2.
			hlog = AppState.database.query("HistoryLog", new String[] { "callType", "SUM(duration) as Total", "Count(duration)" }, "(lng_date >= " + String.valueOf(ly) + " AND lng_date < " + String.valueOf(cy) + ")", null, "callType", null, null);
			if (hlog != null && hlog.getCount() > 0) {
				hlog.moveToFirst();
				do {
					if (hlog.getInt(0) == CallLog.Calls.OUTGOING_TYPE) rawStats[3][4][2] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.INCOMING_TYPE) rawStats[4][4][2] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.MISSED_TYPE) rawStats[5][4][2] = hlog.getInt(2);
					rawStats[1][4][2] += hlog.getInt(1);
					rawStats[2][4][2] += hlog.getInt(2);			
				} while (hlog.moveToNext());
				
				formattedStats[1][4][2] = TextUtils.formatDuration(rawStats[1][4][2]);
				formattedStats[2][4][2] = Integer.toString(rawStats[2][4][2]);		
				formattedStats[3][4][2] = TextUtils.formatDuration(rawStats[3][4][2]);
				formattedStats[4][4][2] = TextUtils.formatDuration(rawStats[4][4][2]);
				formattedStats[5][4][2] = Integer.toString(rawStats[5][4][2]);				
			}
			
			// CSY
			hlog.close();
			// This year, from cy on: column 4, span 1.
			hlog = AppState.database.query("HistoryLog", new String[] { "callType", "SUM(duration) as Total", "Count(duration)" }, "(lng_date >= " + String.valueOf(cy) + ")", null, "callType", null, null);
			if (hlog != null && hlog.getCount() > 0) {
				hlog.moveToFirst();
				do {
					if (hlog.getInt(0) == CallLog.Calls.OUTGOING_TYPE) rawStats[3][4][1] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.INCOMING_TYPE) rawStats[4][4][1] = hlog.getInt(1);
					if (hlog.getInt(0) == CallLog.Calls.MISSED_TYPE) rawStats[5][4][1] = hlog.getInt(2);
					rawStats[1][4][1] += hlog.getInt(1);
					rawStats[2][4][1] += hlog.getInt(2);			
				} while (hlog.moveToNext());
				
				formattedStats[1][4][1] = TextUtils.formatDuration(rawStats[1][4][1]);
				formattedStats[2][4][1] = Integer.toString(rawStats[2][4][1]);		
				formattedStats[3][4][1] = TextUtils.formatDuration(rawStats[3][4][1]);
				formattedStats[4][4][1] = TextUtils.formatDuration(rawStats[4][4][1]);
				formattedStats[5][4][1] = Integer.toString(rawStats[5][4][1]);				
			}
						
			// ALL MISSED
			hlog.close();
			// All-time missed calls with no grouping; an aggregate without GROUP BY returns one
			// row even when nothing matches, so this branch runs and the count can be 0.
			hlog = AppState.database.query("HistoryLog", new String[] { "SUM(duration) as Total", "Count(duration)" }, "(callType = " + Integer.toString(CallLog.Calls.MISSED_TYPE) + ")", null, null, null, null);
			if (hlog != null && hlog.getCount() > 0) {
				hlog.moveToFirst();
				rawStats[0][3][1] = 0;										// no SUM, only counts
				rawStats[0][3][2] = hlog.getInt(1);			
				// The duration cell shows "-" rather than a formatted zero.
				formattedStats[0][3][1] = "-";
				formattedStats[0][3][2] = Integer.toString(rawStats[0][3][2]);		
			}
			
			// ALL INCOMING
			hlog.close();
			// All-time incoming calls: column 2, duration in span 1 and count in span 2.
			hlog = AppState.database.query("HistoryLog", new String[] { "SUM(duration) as Total", "Count(duration)" }, "(callType = " + Integer.toString(CallLog.Calls.INCOMING_TYPE) + ")", null, null, null, null);
			if (hlog != null && hlog.getCount() > 0) {
				hlog.moveToFirst();
				rawStats[0][2][1] = hlog.getInt(0);			
				rawStats[0][2][2] = hlog.getInt(1);			
				formattedStats[0][2][1] = TextUtils.formatDuration(rawStats[0][2][1]);
				formattedStats[0][2][2] = Integer.toString(rawStats[0][2][2]);		
			}

			// ALL OUTGOING
			hlog.close();
			// All-time outgoing calls: column 1, duration in span 1 and count in span 2.
			hlog = AppState.database.query("HistoryLog", new String[] { "SUM(duration) as Total", "Count(duration)" }, "(callType = " + Integer.toString(CallLog.Calls.OUTGOING_TYPE) + ")", null, null, null, null);
			if (hlog != null && hlog.getCount() > 0) {
				hlog.moveToFirst();
				rawStats[0][1][1] = hlog.getInt(0);			
				rawStats[0][1][2] = hlog.getInt(1);			
				formattedStats[0][1][1] = TextUtils.formatDuration(rawStats[0][1][1]);
				formattedStats[0][1][2] = Integer.toString(rawStats[0][1][2]);		
			}

			// TOTAL
			hlog.close();
			// No selection, so this covers every logged call of any type, in column 4.
			hlog = AppState.database.query("HistoryLog", new String[] { "SUM(duration) as Total", "Count(duration)" }, null, null, null, null, null);
			if (hlog != null && hlog.getCount() > 0) {
				hlog.moveToFirst();
				rawStats[0][4][1] = hlog.getInt(0);			
				rawStats[0][4][2] = hlog.getInt(1);			
				formattedStats[0][4][1] = TextUtils.formatDuration(rawStats[0][4][1]);	
				formattedStats[0][4][2] = Integer.toString(rawStats[0][4][2]);	
			}			
			
			// Closes the last cursor; each earlier one is closed just before the next query
			// replaces it.
			hlog.close();
		}
		
	
		
	}

	/**
	 * Returns the live array, not a copy, so edits by the caller show in this object until the
	 * next computeStatistics replaces it.
	 */
	public final String[][][] getFormattedStats() {
		return formattedStats;
	}
	
	/**
	 * Returns the live array, with the same sharing as getFormattedStats.
	 */
	public final int[][][] getRawStats() {
		return rawStats;
	}
	
}
