/*
 * Checks the overview tab: the totals table, the call-type pie and bars, the comparison of the
 * current span with the previous one after a category tap, and the timer that cycles categories.
 * setUp moves the default time zone so that it is afternoon locally, and tearDown restores it.
 * Calls are placed relative to start, which gives midnight of the first day of a day, week, month
 * or year, now or one span back. The timer test pauses, resumes and taps the activity and watches
 * the newest Timer- thread end.
 */
package se.lanmedex.calisticfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.lanmedex.calisticfree.Activities.ActTabs;
import se.lanmedex.calisticfree.Views.CircularViewCallType;
import se.lanmedex.calisticfree.Views.Social_HorizontalBarView;
import se.lanmedex.calisticfree.Views.VerticalBarCompareView;
import se.lanmedex.calisticfree.country.HistoryDatabaseHelper;
import se.lanmedex.calisticfree.format.AppState;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {
	private static final long MINUTE = 60000L;
	private static final int[] SPANS = { Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR };
	private static final int[] BARS = { R.id.tblSlct1_VBCV1, R.id.tblSlct1_VBCV2, R.id.tblSlct1_VBCV3, R.id.tblSlct1_VBCV4 };
	// Pauses and resumes an activity as the system does
	private static final Instrumentation HOST = new Instrumentation();
	/**
	 * Saved so tearDown can restore the zone every test changes.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private ActTabs tabs;

	@Before
	public void setUp() {
		TestPhone.reset();
		// A zone where it is now afternoon, so a day that starts at noon shows
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Local hour becomes 15 in any case: at 03 UTC, floorMod(24, 24) - 12 = -12 h, and at 20
		// UTC, floorMod(7, 24) - 12 = -5 h, which keeps the offset within -12 to +11 hours.
		TimeZone.setDefault(new SimpleTimeZone((Math.floorMod(15 - hour + 12, 24) - 12) * (int) TestPhone.HOUR, "PM"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Midnight of the first day of the span (DATE, WEEK_OF_YEAR, MONTH, YEAR) now, or back one. */
	private static long start(int span, int back) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Steps back to the first day of the week: on a Wednesday (4) with weeks starting Monday
		// (2), (4 - 2 + 7) % 7 = 2 days.
		if (span == Calendar.WEEK_OF_YEAR) c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
		if (span == Calendar.MONTH) c.set(Calendar.DAY_OF_MONTH, 1);
		if (span == Calendar.YEAR) c.set(Calendar.DAY_OF_YEAR, 1);
		// The span is aligned first, so going back one whole span lands on the previous span's
		// first day.
		c.add(span, -back);
		return c.getTimeInMillis();
	}

	/** One analyzed call in the app's database, as the launcher will open it. */
	private static void history(int type, int duration, long date) {
		// The database is opened only if no earlier call already opened it.
		if (AppState.database == null) AppState.database = new HistoryDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		TestPhone.history(-1, "0701", "0701", type, duration, date);
	}

	private String text(int id) {
		return ((TextView) tabs.findViewById(id)).getText().toString();
	}

	private int color(int id) {
		return ((TextView) tabs.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void overviewShowsTotalsThenComparesTappedCategory() {
		long today = start(Calendar.DATE, 0);
		// Outgoing calls of 600 s today and 120 s yesterday, one incoming call of 300 s today, and
		// one missed call yesterday.
		history(2, 600, today + MINUTE);
		history(2, 120, today - MINUTE);
		history(1, 300, today + 2 * MINUTE);
		history(3, 0, today - 2 * MINUTE);
		tabs = TestPhone.tabs();
		assertNull("nothing new to analyze", TestPhone.started(tabs));

		String overview = "";
		for (int id : new int[] { R.id.tvR2C2, R.id.tvR2C3, R.id.tvR3C2, R.id.tvR3C3, R.id.tvR4C2, R.id.tvR4C3, R.id.tvR5C2, R.id.tvR5C3 })
			overview += text(id) + " ";
		// Outgoing, incoming, missed (counted, not timed) and total: duration and count
		assertEquals("00:12:00 2 00:05:00 1 - 1 00:17:00 4 ", overview);
		CircularViewCallType pie = tabs.findViewById(R.id.tblSlct0_CVCT);
		assertEquals("2 1 1", pie.outgoingCount + " " + pie.incomingCount + " " + pie.missedCount);
		Social_HorizontalBarView outgoing = tabs.findViewById(R.id.tblSlct0_hbView1);
		Social_HorizontalBarView incoming = tabs.findViewById(R.id.tblSlct0_hbView2);
		// Both bars share a maximum equal to the total time, 1020 s.
		assertEquals("720 300 1020", outgoing.value + " " + incoming.value + " " + outgoing.maximum);
		// Each label holds the duration of its own name, beside the bar of that duration
		assertEquals("00:12:00 00:05:00", text(R.id.tvlSlct0_Out) + " " + text(R.id.tvlSlct0_Inc));
		assertSame(outgoing.getParent(), tabs.findViewById(R.id.tvlSlct0_Out).getParent());

		tabs.findViewById(R.id.tvSlctd1).performClick();
		assertEquals(View.GONE, tabs.findViewById(R.id.tblSlct0).getVisibility());
		// Today's calls take 600 + 300 = 900 s, while the day before holds only the 120 s outgoing
		// call.
		assertEquals("Day 00:15:00 00:02:00", text(R.id.tvR2C1) + " " + text(R.id.tvR2C2) + " " + text(R.id.tvR2C3));

		tabs.findViewById(R.id.tvSlctd5).performClick();
		// Only the missed call gives 0 today and 1 the day before.
		assertEquals("0 1", text(R.id.tvR2C2) + " " + text(R.id.tvR2C3));
	}

	@Test
	public void spansRunFromMidnightOfTheirFirstDay() {
		// Each span's current and previous start, and the millisecond before each; durations 1, 2, 4...
		long[] dates = new long[16];
		for (int i = 0; i < 16; i++) {
			dates[i] = start(SPANS[i / 4], i / 2 % 2) - i % 2;
			// Each date gets its own power of two, so a sum shows exactly which calls a bar
			// counted.
			history(1, 1 << i, dates[i]);
		}
		tabs = TestPhone.tabs();
		tabs.findViewById(R.id.tvSlctd1).performClick();

		for (int s = 0; s < 4; s++) {
			long current = start(SPANS[s], 0), previous = start(SPANS[s], 1);
			int now = 0, before = 0;
			for (int i = 0; i < 16; i++) {
				// Expected sums use the same boundaries: a call exactly at midnight counts in the
				// span it opens, and one millisecond earlier it belongs to the span before.
				if (dates[i] >= current) now += 1 << i;
				else if (dates[i] >= previous) before += 1 << i;
			}
			VerticalBarCompareView bar = tabs.findViewById(BARS[s]);
			assertEquals("current span " + s, now, bar.currentValue, 0);
			assertEquals("previous span " + s, before, bar.previousValue, 0);
		}
	}

	@Test
	public void categoriesCycleEverySevenSecondsUntilPausedOrTapped() throws InterruptedException {
		tabs = TestPhone.tabs();
		Thread timer = timer();
		HOST.callActivityOnPause(tabs);
		// Join waits at most one second, so a timer that is still running fails the test rather
		// than hanging it.
		timer.join(1000);
		assertFalse("pausing stops the cycling", timer.isAlive());

		HOST.callActivityOnResume(tabs);
		TestPhone.settle();
		timer = timer();
		assertEquals(Color.WHITE, color(R.id.tvSlctd0));
		// Just over the seven-second period, so exactly one step has happened.
		Thread.sleep(7500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.BLACK, color(R.id.tvSlctd0));
		assertEquals(Color.WHITE, color(R.id.tvSlctd1));

		// A tap selects category 4 at once and must also end the timer.
		tabs.findViewById(R.id.tvSlctd4).performClick();
		assertEquals(Color.WHITE, color(R.id.tvSlctd4));
		assertEquals(tabs.getString(R.string.incoming), text(R.id.tvR1C1));
		timer.join(1000);
		assertFalse("a tap stops the cycling", timer.isAlive());
	}

	/** The newest timer thread: the one the overview started last. */
	private static Thread timer() {
		Thread newest = null;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-") && (newest == null || t.getId() > newest.getId())) newest = t;
		return newest;
	}
}
