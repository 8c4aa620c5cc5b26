/*
 * Robolectric tests of the Social tab. Each test seeds the app's analyzed call history through
 * TestPhone, shows the tab, then reads the list rows, the caller details fragment and its entries
 * list, and drives Back through ActTabs.onKeyDown. The helpers share one flow: social() launches
 * the app and fills the history, and list() and open() reach into AppState.socialFragment. Every
 * step that changes fragments or views is followed by TestPhone.settle, so the app's threads and
 * posted work finish before the asserts run. setUp resets first, because AppState and the stubs
 * keep static values from one test to the next.
 */
package se.lanmedex.calisticfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.lanmedex.calisticfree.Activities.ActTabs;
import se.lanmedex.calisticfree.Views.CircularViewCallType;
import se.lanmedex.calisticfree.Views.Social_HorizontalBarView;
import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.format.TextUtils;
import se.lanmedex.calisticfree.history.CallerDetailsFragment;
import se.lanmedex.calisticfree.history.SocialListFragment;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/**
	 * Fixed base time in milliseconds, so every expected date formats the same on each run.
	 */
	static final long T = 1700000000000L;

	ActTabs tabs;

	@Before
	public void setUp() {
		TestPhone.reset();
	}

	/** The app started, four callers analyzed, showing the Social tab. */
	static ActTabs social() {
		// The history is written only after launch, because reset leaves AppState.database null
		// and the app creates it on start.
		ActTabs tabs = TestPhone.tabs();
		// Types follow CallLog.Calls: 1 incoming, 2 outgoing, 3 missed, and durations are seconds.
		// Anna totals 600+300+0 = 900 s, 0702 has 120, 0703 has 50 and Unknown 30+0 = 30, which
		// gives the list order the tests expect.
		TestPhone.history(7, "Anna", "0701", 1, 600, T + TestPhone.HOUR);
		TestPhone.history(7, "Anna", "0701", 2, 300, T);
		TestPhone.history(7, "Anna", "0701", 3, 0, T + 2 * TestPhone.HOUR);
		// ContactId -1 marks a caller without a contact: 0702 and 0703 carry their number as name,
		// and both Unknown calls share the number -1, so they form one row.
		TestPhone.history(-1, "0702", "0702", 2, 120, T + 3 * TestPhone.HOUR);
		TestPhone.history(-1, "0703", "0703", 1, 50, T);
		TestPhone.history(-1, "Unknown", "-1", 1, 30, T + 4 * TestPhone.HOUR);
		TestPhone.history(-1, "Unknown", "-1", 3, 0, T + 5 * TestPhone.HOUR);
		// Index 3 is the Social tab, and settle lets its fragment build the list.
		tabs.getActionBar().setSelectedNavigationItem(3);
		TestPhone.settle();
		return tabs;
	}

	static ListView list() {
		// AppState.socialFragment stays null until the Social tab has been shown, so call this
		// only after social().
		return AppState.socialFragment.getView().findViewById(R.id.listSocial);
	}

	static CallerDetailsFragment open(int row) {
		ListView list = list();
		// Builds a fresh row view and clicks it with row as both position and id. After settle,
		// the details fragment is read back from the SocialListFragment's detailFragment field.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		TestPhone.settle();
		return (CallerDetailsFragment) ((SocialListFragment) AppState.socialFragment).detailFragment;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String since(long date) {
		// Expected label, built with the default date-time format of the JVM's locale.
		return "Since " + DateFormat.getInstance().format(new Date(date));
	}

	static boolean back(ActTabs tabs) {
		// Calls onKeyDown directly, as the Back key would, and returns whether ActTabs consumed
		// it.
		boolean handled = tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestPhone.settle();
		return handled;
	}

	@Test
	public void socialTabListsCallersBiggestFirst() {
		social();
		ListView list = list();
		String[] names = { "Anna", "0702", "0703", "Unknown" };
		String[] totals = { "00:15:00", "00:02:00", "00:00:50", "00:00:30" };
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], text(row, R.id.r1c1));
			assertEquals(totals[i], text(row, R.id.r1c2));
			ImageView photo = row.findViewById(R.id.profilePic);
			// No contacts are inserted, so every row falls back to the unknown picture.
			assertEquals(R.drawable.unknown, shadowOf(photo.getDrawable()).getCreatedFromResId());
		}
		// Anna's earliest call is the outgoing one at T, so her row reads Since T even though that
		// call was inserted second.
		assertEquals(since(T), text(list.getAdapter().getView(0, null, list), R.id.r1c3));
	}

	@Test
	public void rowTapShowsDetailsAndEntries() {
		tabs = social();
		CallerDetailsFragment details = open(0);
		View root = details.getView();
		// The details view must sit inside the Social fragment's container, not in the activity's
		// content.
		assertSame(AppState.socialFragment.getView().findViewById(R.id.container), root.getParent());
		assertEquals("Anna", text(root, R.id.txtCallerName));
		assertEquals(since(T), text(root, R.id.txtSince));
		assertEquals("00:10:00", text(root, R.id.txtIncCalls));
		assertEquals("00:05:00", text(root, R.id.txtOutCalls));
		for (int id : new int[] { R.id.txtIncCalls, R.id.txtOutCalls }) {
			// Each bar is the second child of its label's parent. Both bars share the maximum 900
			// s, Anna's total, so 600 s and 300 s fill two thirds and one third.
			Social_HorizontalBarView bar = (Social_HorizontalBarView) ((ViewGroup) root.findViewById(id).getParent()).getChildAt(1);
			assertEquals(text(root, id), TextUtils.formatDuration(bar.value));
			assertEquals(900, bar.maximum);
		}
		CircularViewCallType pie = root.findViewById(R.id.CircularViewCallType1);
		assertArrayEquals(new int[] { 1, 1, 1 }, new int[] { pie.incomingCount, pie.outgoingCount, pie.missedCount });
		int[] at = new int[2];
		pie.getLocationInWindow(at);
		assertTrue(root.getWidth() > 0 && at[0] + pie.getWidth() <= root.getWidth());

		root.findViewById(R.id.bttnEntries).performClick();
		assertEquals(View.VISIBLE, root.findViewById(R.id.tblCE).getVisibility());
		ListView entries = root.findViewById(R.id.list);
		assertEquals(3, entries.getAdapter().getCount());
		View first = entries.getAdapter().getView(0, null, entries);
		// Entries are listed oldest first: the 300 s outgoing call at T comes before the calls at
		// T+1h and T+2h.
		assertEquals(DateFormat.getInstance().format(new Date(T)), text(first, R.id.r1c1));
		assertEquals("00:05:00", text(first, R.id.r1c2));
		assertEquals("Outgoing", text(first, R.id.r1c3));

		// The first Back closes the entries table and shows the details again. The second detaches
		// the details view while staying on tab 3, after which another row can still be opened.
		assertTrue(back(tabs));
		assertEquals(View.VISIBLE, root.findViewById(R.id.tblCD).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.tblCE).getVisibility());
		assertTrue(back(tabs));
		assertNull(root.getParent());
		assertEquals(3, tabs.getActionBar().getSelectedNavigationIndex());
		assertEquals("0702", text(open(1).getView(), R.id.txtCallerName));
	}

	@Test
	public void callersWithoutContactAreMatchedByNumberOrAsUnknown() {
		tabs = social();
		// Per row: name, incoming, outgoing, entry count. 0702 has one 120 s outgoing call, and
		// Unknown has a 30 s incoming call plus a missed one, hence two entries.
		String[][] shown = { { "0702", "00:00:00", "00:02:00", "1" }, { "Unknown", "00:00:30", "00:00:00", "2" } };
		int[] rows = { 1, 3 };
		for (int i = 0; i < rows.length; i++) {
			View root = open(rows[i]).getView();
			assertEquals(shown[i][0], text(root, R.id.txtCallerName));
			assertEquals(shown[i][1], text(root, R.id.txtIncCalls));
			assertEquals(shown[i][2], text(root, R.id.txtOutCalls));
			root.findViewById(R.id.bttnEntries).performClick();
			assertEquals(Integer.parseInt(shown[i][3]), ((ListView) root.findViewById(R.id.list)).getAdapter().getCount());
			// Two Backs close the entries and then the details, so the next row opens from the
			// plain list.
			back(tabs);
			back(tabs);
		}
	}

	@Test
	public void backClosesShareCardThenDetailsThenGoesToOverview() {
		tabs = social();
		View details = open(0).getView();
		// Share adds the card view peView01 inside the details view.
		details.findViewById(R.id.bttnShare).performClick();
		assertNotNull(details.findViewById(R.id.peView01));

		assertTrue(back(tabs));
		assertNull(details.findViewById(R.id.peView01));
		assertNotNull(details.getParent());
		assertTrue(back(tabs));
		assertNull(details.getParent());
		assertEquals(3, tabs.getActionBar().getSelectedNavigationIndex());
		// Back on the Social tab with nothing open goes to tab 0 instead of leaving the activity.
		assertTrue(back(tabs));
		assertEquals(0, tabs.getActionBar().getSelectedNavigationIndex());

		tabs.getActionBar().setSelectedNavigationItem(1);
		TestPhone.settle();
		assertTrue(back(tabs));
		assertEquals(0, tabs.getActionBar().getSelectedNavigationIndex());
	}
}
