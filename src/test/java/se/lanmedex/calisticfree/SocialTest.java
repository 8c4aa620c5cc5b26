package se.lanmedex.calisticfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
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
import se.lanmedex.calisticfree.history.CallerDetailsFragment;
import se.lanmedex.calisticfree.history.SocialListFragment;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	static final long T = 1700000000000L;

	ActTabs tabs;

	@Before
	public void setUp() {
		TestPhone.reset();
	}

	/** The app started on three analyzed callers, showing the Social tab. */
	static ActTabs social() {
		ActTabs tabs = TestPhone.tabs();
		TestPhone.history(7, "Anna", "0701", 1, 600, T + TestPhone.HOUR);
		TestPhone.history(7, "Anna", "0701", 2, 300, T);
		TestPhone.history(7, "Anna", "0701", 3, 0, T + 2 * TestPhone.HOUR);
		TestPhone.history(-1, "0702", "0702", 2, 120, T + 3 * TestPhone.HOUR);
		TestPhone.history(-1, "0703", "0703", 1, 50, T);
		TestPhone.history(-1, "Unknown", "-1", 1, 30, T + 4 * TestPhone.HOUR);
		TestPhone.history(-1, "Unknown", "-1", 3, 0, T + 5 * TestPhone.HOUR);
		tabs.getActionBar().setSelectedNavigationItem(3);
		TestPhone.settle();
		return tabs;
	}

	static ListView list() {
		return AppState.socialFragment.getView().findViewById(R.id.listSocial);
	}

	static CallerDetailsFragment open(int row) {
		ListView list = list();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		TestPhone.settle();
		return (CallerDetailsFragment) ((SocialListFragment) AppState.socialFragment).detailFragment;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static boolean back(ActTabs tabs) {
		boolean handled = tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestPhone.settle();
		return handled;
	}

	@Test
	public void socialTabListsCallersBiggestFirst() {
		social();
		ListView list = list();
		ListAdapter adapter = list.getAdapter();
		assertEquals(4, adapter.getCount());
		String[] names = { "Anna", "0702", "0703", "Unknown" };
		String[] totals = { "00:15:00", "00:02:00", "00:00:50", "00:00:30" };
		for (int i = 0; i < names.length; i++) {
			View row = adapter.getView(i, null, list);
			assertEquals(names[i], text(row, R.id.r1c1));
			assertEquals(totals[i], text(row, R.id.r1c2));
			assertEquals(0, shadowOf(((ImageView) row.findViewById(R.id.profilePic)).getDrawable()).getCreatedFromResId() - R.drawable.unknown);
		}
		assertEquals("Since " + DateFormat.getInstance().format(new Date(T)), text(adapter.getView(0, null, list), R.id.r1c3));
	}

	@Test
	public void rowTapShowsDetailsAndEntries() {
		tabs = social();
		CallerDetailsFragment details = open(0);
		assertNotNull(details);
		View root = details.getView();
		View container = AppState.socialFragment.getView().findViewById(R.id.container);
		assertTrue(root.getParent() == container);
		assertEquals("Anna", text(root, R.id.txtCallerName));
		assertEquals("Since " + DateFormat.getInstance().format(T), text(root, R.id.txtSince));
		assertEquals("00:10:00", text(root, R.id.txtIncCalls));
		assertEquals("00:05:00", text(root, R.id.txtOutCalls));
		Social_HorizontalBarView in = root.findViewById(R.id.hbView11);
		CircularViewCallType pie = root.findViewById(R.id.CircularViewCallType1);
		assertEquals(1, pie.incomingCount + pie.outgoingCount + pie.missedCount - 2);

		root.findViewById(R.id.bttnEntries).performClick();
		ListView entries = root.findViewById(R.id.list);
		assertEquals(View.VISIBLE, root.findViewById(R.id.tblCE).getVisibility());
		assertEquals(3, entries.getAdapter().getCount());
		View first = entries.getAdapter().getView(0, null, entries);
		assertEquals(DateFormat.getInstance().format(new Date(T)), text(first, R.id.r1c1));
		assertEquals("00:05:00", text(first, R.id.r1c2));
		assertEquals("Outgoing", text(first, R.id.r1c3));

		assertTrue(back(tabs));
		assertEquals(View.VISIBLE, root.findViewById(R.id.tblCD).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.tblCE).getVisibility());
		assertTrue(back(tabs));
		assertNull(root.getParent());
		assertNull(((SocialListFragment) AppState.socialFragment).detailFragment);
		assertEquals(3, tabs.getActionBar().getSelectedNavigationIndex());
		assertNotNull(open(1));
	}
}
