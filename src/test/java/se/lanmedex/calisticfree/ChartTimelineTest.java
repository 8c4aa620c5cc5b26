/*
 * Drives the chart tab and the timeline tab of the tabbed activity over fake call histories and
 * checks both the shared figures they leave in AppState and the texts their views actually draw.
 * Each test seeds calls through TestPhone, then select switches tab, lets the main thread settle
 * and returns the fragment's view. drawn records drawText calls through a recording Canvas, so a
 * text counts only if it would be visible. The pie and table must hold the top ten callers plus an
 * Others row, the timeline must replay calls oldest first, leaving the tab must stop the replay,
 * and an empty history must still draw.
 */
package se.lanmedex.calisticfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.lanmedex.calisticfree.Activities.ActTabs;
import se.lanmedex.calisticfree.Views.ByTime_TimeLineView;
import se.lanmedex.calisticfree.format.AppState;

@RunWith(RobolectricTestRunner.class)
public class ChartTimelineTest {
	/**
	 * Base time 100 hours before now, so every seeded call, even the last of twenty hourly ones,
	 * lies in the past.
	 */
	private static final long T = System.currentTimeMillis() - 100 * TestPhone.HOUR;

	private ActTabs tabs;

	@Before
	public void setUp() {
		TestPhone.reset();
		tabs = TestPhone.tabs();
	}

	/**
	 * Switching alone is not enough: settle runs the queued work, so the new fragment's view
	 * exists and its figures are computed before AppState.activeFragment is read.
	 */
	private View select(int tab) {
		tabs.getActionBar().setSelectedNavigationItem(tab);
		TestPhone.settle();
		return AppState.activeFragment.getView();
	}

	/** The texts a view draws; a text drawn below the view or ending past its right edge is not seen. */
	private static List<String> drawn(final View view) {
		final List<String> texts = new ArrayList<String>();
		// An anonymous Canvas records texts instead of painting them, so the assertions see
		// exactly what a user would.
		view.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// Texts past the bottom or the right edge are dropped, so a label cut off in a
				// narrow layout fails the assertions.
				if (y <= view.getHeight() && x + paint.measureText(text) <= view.getWidth())
					texts.add(text);
			}

			// Texts on a path are recorded with no bounds check.
			@Override
			public void drawTextOnPath(String text, Path path, float h, float v, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	/** Anna 600 s, Bo 300 s, Anna 100 s, an hour apart. */
	private static void threeCalls() {
		TestPhone.history(1, "Anna", "+4611", 2, 600, T);
		TestPhone.history(2, "Bo", "+4622", 1, 300, T + TestPhone.HOUR);
		TestPhone.history(1, "Anna", "+4611", 1, 100, T + 2 * TestPhone.HOUR);
	}

	/** Eleven callers of one call each, the biggest first: 1000 s down to 100 s, then 50 s. The
	 * two biggest have no contact (ContactId -1). */
	private static void elevenCallers() {
		// C0 and C1 get ContactId -1; durations run 1000, 900 … 100 s, one hour apart, and C10
		// comes an hour before T with only 50 s.
		for (int i = 0; i < 10; i++)
			TestPhone.history(i < 2 ? -1 : i, "C" + i, "+46" + i, 2, (10 - i) * 100, T + i * TestPhone.HOUR);
		TestPhone.history(10, "C10", "+4610", 2, 50, T - TestPhone.HOUR);
	}

	@Test
	public void chartTabShowsCallersInPieAndTable() {
		threeCalls();
		View chart = select(1);

		// 600 + 300 + 100 = 1000 s over all three calls.
		assertEquals(1000, AppState.totalDuration);
		assertArrayEquals(new String[] { "Anna", "Bo" }, AppState.sliceNames);
		// Anna's two calls add up to 600 + 100 = 700 s.
		assertArrayEquals(new float[] { 700, 300 }, AppState.sliceDurations, 0);
		assertArrayEquals(new int[] { 2, 1 }, AppState.sliceCounts);
		// Each slice's angle is its share of 360 degrees: 700 / 1000 × 360 = 252 and 300 / 1000 ×
		// 360 = 108.
		assertArrayEquals(new float[] { 252, 108 }, AppState.sliceAngles, 0.01f);
		assertEquals(Arrays.asList("70.00%", "30.00%"), drawn(chart.findViewById(R.id.circularView)));
		View table = chart.findViewById(R.id.circularViewTable);
		// all is covered: no others row
		assertEquals(Arrays.asList("Anna", "00:11:40", "Bo", "00:05:00"), drawn(table));
		// the table's fade-in ends, so it shows
		assertNull(table.getAnimation());
	}

	@Test
	@Config(qualifiers = "land")
	public void chartFitsLandscapeScreen() {
		threeCalls();
		View chart = select(1);
		assertEquals(Arrays.asList("70.00%", "30.00%"), drawn(chart.findViewById(R.id.circularView)));
		assertEquals(Arrays.asList("Anna", "00:11:40", "Bo", "00:05:00"), drawn(chart.findViewById(R.id.circularViewTable)));
	}

	@Test
	public void chartCutsTopTenAndPutsTheRestInOthers() {
		elevenCallers();
		View chart = select(1);

		// The ten biggest give 1000 + 900 + … + 100 = 5500, and C10 adds 50.
		assertEquals(5550, AppState.totalDuration);
		assertEquals(10, AppState.sliceNames.length);
		assertEquals("C0", AppState.sliceNames[0]);
		assertEquals("C9", AppState.sliceNames[9]);
		assertEquals(10, drawn(chart.findViewById(R.id.circularView)).size());
		List<String> table = drawn(chart.findViewById(R.id.circularViewTable));
		// Ten name and duration pairs plus the Others pair make 22 texts, and Others holds only
		// C10's 50 s.
		assertEquals(22, table.size());
		assertEquals(Arrays.asList("Others", "00:00:50"), table.subList(20, 22));
	}

	@Test
	public void timelineTabReplaysCallsOldestFirst() {
		threeCalls();
		// a caller of only a missed call is left out
		TestPhone.history(3, "Cai", "+4633", 3, 0, T - TestPhone.HOUR);
		ByTime_TimeLineView line = (ByTime_TimeLineView) select(2);

		assertEquals(2, AppState.count);
		assertEquals(Arrays.asList("Anna", "Bo"), Arrays.asList(line.seriesLabels).subList(0, 2));
		// The largest caller total, Anna's 700 s, sets the scale.
		assertEquals(700, line.maxDuration);
		assertEquals(100, line.timeStep);
		assertEquals(3, line.currentCalls);
		assertEquals(3, line.totalCalls);
		assertArrayEquals(new int[] { 700, 300 }, Arrays.copyOf(line.seriesDurations, 2));
		assertArrayEquals(new int[] { 2, 1 }, Arrays.copyOf(line.seriesCounts, 2));
		// The label shows the date of the newest call, formatted in the default DateFormat, which
		// means the replay has reached its end.
		String last = DateFormat.getInstance().format(new Date(T + 2 * TestPhone.HOUR));
		assertEquals(last, line.label);
		List<String> texts = drawn(line);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Anna", "Bo", "Calls 3/3", last)));
	}

	@Test
	public void timelineReplaysTopTenEachCallerApart() {
		elevenCallers();
		ByTime_TimeLineView line = (ByTime_TimeLineView) select(2);

		assertEquals(10, AppState.count);
		assertEquals(10, line.totalCalls);
		assertEquals(1000, line.maxDuration);
		assertEquals("C1", line.seriesLabels[1]);
		assertArrayEquals(new int[] { 1000, 900, 800, 700, 600, 500, 400, 300, 200, 100 }, line.seriesDurations);
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, line.seriesCounts);
	}

	@Test
	public void leavingTimelineStopsReplay() {
		for (int i = 0; i < 20; i++)
			TestPhone.history(1, "Anna", "+4611", 2, 60, T + i * TestPhone.HOUR);
		// There is no settle here, so the replay is still running when select(0) switches away.
		tabs.getActionBar().setSelectedNavigationItem(2);
		ByTime_TimeLineView line = (ByTime_TimeLineView) AppState.activeFragment.getView();
		select(0);

		// After the switch, no thread of the loader's class may still be alive.
		for (Thread t : Thread.getAllStackTraces().keySet())
			assertFalse(t.getClass().getSimpleName().equals("StatsLoaderThread"));
		// Fewer than twenty calls replayed shows the replay was cut short, not run to its end.
		assertTrue(line.currentCalls < 20);
	}

	@Test
	public void emptyHistory() throws Exception {
		// the chart closes its empty cursor at once
		select(1);
		assertEquals(0, AppState.sliceNames.length);
		// The fragment's private cursor field is read by reflection to check it was closed.
		Field field = AppState.activeFragment.getClass().getDeclaredField("cursor");
		field.setAccessible(true);
		assertTrue(((Cursor) field.get(AppState.activeFragment)).isClosed());

		// the timeline draws the empty board
		ByTime_TimeLineView line = (ByTime_TimeLineView) select(2);
		assertEquals(0, AppState.count);
		// Zero duration, zero calls and an empty label are drawn even with no data.
		assertEquals(Arrays.asList("Duration 00:00:00", "Calls 0/0", ""), drawn(line));
	}
}
