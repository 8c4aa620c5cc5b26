/*
 * Holds process-wide static state that activities, fragments and views read and write directly,
 * with no synchronization, plus the SQL that reads the HistoryLog table AnalyzeThread fills.
 * Values last only as long as the process. The queries group calls by the pair ContactId and
 * DisplayName. So each contact is one caller, each unmatched number is another, and all hidden
 * numbers share one caller under the unknown label.
 */
package se.lanmedex.calisticfree.format;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.HashMap;
import java.util.Map;

import se.lanmedex.calisticfree.country.HistoryDatabaseHelper;

/**
 * State shared by the activities, fragments and views, and the HistoryLog queries they run.
 */
public final class AppState {
	public static int sdkVersion;
	public static String language = "";
	public static String langId = "";
	public static float density = 1.0f;
	public static int screenWidth;
	public static int screenHeight;
	public static int actionBarHeight;
	public static String countryIso = "";

	public static Activity launcherActivity;
	public static HistoryDatabaseHelper dbHelper;
	/**
	 * The open HistoryLog database; AnalyzeThread and ResetConfirmListener use it without checking
	 * for null.
	 */
	public static SQLiteDatabase database;

	/**
	 * Defaults to true; MenuClickListener overwrites it from the settings checkbox.
	 */
	public static boolean autoAnalyze = true;
	public static boolean adsRemoved;
	public static String adUnitId = "";

	public static Fragment activeFragment;
	public static Fragment socialFragment;

	public static boolean analyzing;
	public static boolean analysisStarted;
	public static boolean busy;
	public static boolean suspended;
	public static boolean isLoading;

	/**
	 * Ten colors, one for each row chartQuery can return.
	 */
	public static final int[] chartColors = { 0xFF33B5E5, 0xFFFF8800, 0xFF99CC00, 0xFFCC0000, 0xFFAA66CC,
			0xFFFFBB33, 0xFF0099CC, 0xFF669900, 0xFFFF4444, 0xFF9933CC };
	public static final int othersColor = 0xFF8A8A8A;

	public static long totalDuration;
	public static float[] sliceAngles;
	public static int[] sliceCounts;
	public static float[] sliceDurations;
	public static String[] sliceNames;
	public static int[] sliceIds;
	public static String longestSliceName = "";

	// Callers in the timeline
	public static int count;

	public static Cursor socialCursor;
	public static Bitmap shareBitmap;

	// PhoneNumberType name to the id stored in HistoryLog.NumberType
	public static final Map<String, Integer> numberTypeIds = new HashMap<String, Integer>();

	static {
		// Keys are the enum constant names and values their ordinals, so the stored ids depend on
		// the library's enum order.
		for (PhoneNumberUtil.PhoneNumberType type : PhoneNumberUtil.PhoneNumberType.values())
			numberTypeIds.put(type.toString(), type.ordinal());
	}

	// One row per caller, biggest total duration first; FirstCall must stay column 5.
	public static String socialQuery() {
		// ContactId is renamed _id because Android's CursorAdapter requires an _id column;
		// Count(duration) counts the calls whose duration is not null.
		return "SELECT ContactId as _id, DisplayName, Count(duration) as CallCounts, Sum(duration) as SumDuration, PhotoId, MIN(lng_date) as FirstCall "
				+ "FROM HistoryLog GROUP BY ContactId, DisplayName ORDER BY SumDuration DESC;";
	}

	// id, name, count and duration of the ten biggest callers
	public static String chartQuery() {
		return "SELECT ContactId, DisplayName, Count(duration) as CallCounts, Sum(duration) as SumDuration "
				+ "FROM HistoryLog GROUP BY ContactId, DisplayName ORDER BY SumDuration DESC LIMIT 10;";
	}

	// The calls of the callers that StatsLoaderThread lists, oldest first
	public static String historyQuery() {
		// The inner query picks the ten callers with the biggest totals of at least one second.
		// Unlike chartQuery, it therefore leaves out callers whose calls total zero. Joining back
		// on both keys returns every call of those callers.
		return "SELECT h.ContactId, h.DisplayName, h.duration, h.lng_date FROM HistoryLog h INNER JOIN "
				+ "(SELECT ContactId, DisplayName, Sum(duration) as SumDuration FROM HistoryLog GROUP BY ContactId, DisplayName "
				+ "HAVING SumDuration>=1 ORDER BY SumDuration DESC LIMIT 10) t "
				+ "ON h.ContactId = t.ContactId AND h.DisplayName = t.DisplayName ORDER BY h.lng_date ASC;";
	}

	// Takes the contact id as its one argument
	public static String entriesByContactQuery() {
		return "SELECT _id, duration, lng_date, callType FROM HistoryLog WHERE ContactId=? ORDER BY lng_date ASC;";
	}

	// Takes the number as its one argument
	public static String entriesByNumberQuery() {
		return "SELECT _id, duration, lng_date, callType FROM HistoryLog WHERE number=? ORDER BY lng_date ASC;";
	}

	public static String unknownEntriesQuery() {
		// Matches the rows AnalyzeThread writes for hidden numbers, which get number '-1' and
		// ContactId -1.
		return "SELECT _id, duration, lng_date, callType FROM HistoryLog WHERE number='-1' AND ContactId=-1 ORDER BY lng_date ASC;";
	}
}
