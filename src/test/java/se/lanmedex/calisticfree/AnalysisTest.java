/*
 * Robolectric tests of the call analysis as the user meets it. Each test adds calls to TestPhone's
 * call log, restarts ActTabs with start and follows the ActAnalyzeModal it launches with analyze.
 * It then checks the HistoryLog rows through rows and the screen through text. Call times lie
 * whole hours before NOW, so ordering by lng_date keeps the order in which the calls were added.
 * The cases are a first full run, later runs that take only newer calls, and the dialog shown when
 * auto-analysis is off.
 */
package se.lanmedex.calisticfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import se.lanmedex.calisticfree.Activities.ActAnalyzeModal;
import se.lanmedex.calisticfree.Activities.ActTabs;
import se.lanmedex.calisticfree.Views.ProgressBarView;
import se.lanmedex.calisticfree.Views.Social_HorizontalBarView;
import se.lanmedex.calisticfree.format.AppState;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
	private static final long NOW = System.currentTimeMillis();
	// Pauses and resumes an activity as the system does
	private static final Instrumentation HOST = new Instrumentation();
	private ActTabs tabs;

	@Before
	public void setUp() {
		TestPhone.reset();
	}

	/** Leaves the app, which stops the overview's cycling timer, and starts it again from its launcher. */
	private void start() {
		if (tabs != null) HOST.callActivityOnPause(tabs);
		tabs = TestPhone.tabs();
	}

	/** Runs the analysis the tabs started to its end. */
	private ActAnalyzeModal analyze() {
		Intent next = TestPhone.started(tabs);
		assertEquals(ActAnalyzeModal.class.getName(), next.getComponent().getClassName());
		ActAnalyzeModal modal = Robolectric.buildActivity(ActAnalyzeModal.class, next).setup().get();
		TestPhone.settle();
		return modal;
	}

	/** HistoryLog, oldest first: ContactId|DisplayName|number|callType|duration. */
	private static String rows() {
		// Fields are joined with '|' and rows with ', ', so one string compare checks the whole
		// table. In SQLite a NULL field makes its row's concatenation NULL, and group_concat then
		// leaves that row out.
		return DatabaseUtils.stringForQuery(AppState.database, "SELECT group_concat(r, ', ') FROM (SELECT ContactId || '|' || DisplayName || '|' || number"
				+ " || '|' || callType || '|' || duration AS r FROM HistoryLog ORDER BY lng_date)", null);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartAnalyzesEveryCallThenShowsIt() {
		TestPhone.contact("Anna", "0701");
		TestPhone.call("0701", 2, 60, NOW - 4 * TestPhone.HOUR);
		TestPhone.call("0702", 1, 30, NOW - 3 * TestPhone.HOUR);
		TestPhone.call("-2", 3, 0, NOW - 2 * TestPhone.HOUR);
		TestPhone.call("0701", 1, 45, NOW - TestPhone.HOUR);
		start();

		ActAnalyzeModal modal = analyze();
		// The saved contact's two calls resolve to ContactId 1. 0702 has no contact, so it keeps
		// ContactId -1 and its number as name. The hidden '-2' becomes number -1 under the unknown
		// label.
		assertEquals("1|Anna|0701|2|60, -1|0702|0702|1|30, -1|Unknown|-1|3|0, 1|Anna|0701|1|45", rows());
		// Incoming, outgoing and missed counts
		assertEquals("2 1 1", text(modal, R.id.txtEnt01) + " " + text(modal, R.id.txtEnt02) + " " + text(modal, R.id.txtEnt03));
		Social_HorizontalBarView incoming = modal.findViewById(R.id.hbViewAna1);
		// Two incoming calls, 0702 and the contact's last one, against one outgoing and one
		// missed, so the incoming bar stands at its maximum of 2.
		assertEquals(2, incoming.value);
		assertEquals(2, incoming.maximum);
		ProgressBarView progress = modal.findViewById(R.id.pbView);
		// 4/4 is one progress step per inserted row.
		assertEquals("4/4 AnalysisComplete", progress.value + "/" + progress.maxValue + " " + progress.status);
		assertTrue(modal.isFinishing());
		assertFalse(AppState.analyzing);

		// The tabs come back: the overview counts the analyzed calls and offers nothing more
		HOST.callActivityOnPause(tabs);
		HOST.callActivityOnResume(tabs);
		TestPhone.settle();
		assertNull(TestPhone.started(tabs));
		assertEquals("4", text(tabs, R.id.tvR5C3));
	}

	@Test
	public void laterRunAnalyzesOnlyNewerCallsAndEmptyLogEndsAtOnce() {
		start();
		assertNull("no calls, no analysis", TestPhone.started(tabs));
		ActAnalyzeModal empty = Robolectric.buildActivity(ActAnalyzeModal.class).setup().get();
		// Built with no intent on an empty log, the modal finishes at once.
		assertTrue(empty.isFinishing());

		TestPhone.call("0701", 2, 60, NOW - 2 * TestPhone.HOUR);
		start();
		analyze();
		TestPhone.call("0702", 1, 30, NOW - TestPhone.HOUR);
		start();

		// Leaving the analysis and coming back, or turning the phone, before it ends analyzes each call once
		Configuration turned = new Configuration(tabs.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		ActAnalyzeModal modal = Robolectric.buildActivity(ActAnalyzeModal.class, TestPhone.started(tabs)).setup().pause().stop().restart().resume()
				.configurationChange(turned).get();
		TestPhone.settle();
		// Only the newer 0702 call is added in this run, and only once despite the pause, stop,
		// restart and rotation. No contacts exist, so both rows keep ContactId -1.
		assertEquals("-1|0701|0701|2|60, -1|0702|0702|1|30", rows());
		// The counts cover this run only: one incoming call and no outgoing one, although 0701's
		// outgoing call is in the table.
		assertEquals("1 0", text(modal, R.id.txtEnt01) + " " + text(modal, R.id.txtEnt02));
	}

	@Test
	public void dialogAsksFirstAndLaterRunsWhenAutoAnalyzeIsOff() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Calistic", 0).edit().putBoolean("Calistic_AutoAnalyze", false).commit();
		TestPhone.call("0701", 2, 60, NOW - 3 * TestPhone.HOUR);
		start();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// With nothing analyzed yet the dialog shows msg01, and its positive button starts the
		// analysis.
		assertEquals(tabs.getString(R.string.msg01), shadowOf(dialog).getMessage().toString());
		assertNull("the dialog waits for an answer", TestPhone.started(tabs));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		analyze();

		TestPhone.call("0702", 1, 30, NOW - 2 * TestPhone.HOUR);
		start();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// After an earlier run the message is msg02, and the negative button declines.
		assertEquals(tabs.getString(R.string.msg02), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull("later opens nothing", TestPhone.started(tabs));

		TestPhone.call("0703", 3, 0, NOW - TestPhone.HOUR);
		start();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Declined calls add up: msg03 is formatted with 2, the 0702 and 0703 calls that are not
		// yet analyzed.
		assertEquals(String.format(tabs.getString(R.string.msg03), 2), shadowOf(dialog).getMessage().toString());
	}
}
