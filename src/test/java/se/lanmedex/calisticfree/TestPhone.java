/*
 * Plays the phone the app runs on. reset() clears the app's static state and the billing and
 * Facebook stubs, and registers a new PhoneDataProvider for the call log and contacts. contact()
 * and call() write raw rows into that provider, and history() writes analyzed rows straight into
 * the app's database. tabs() launches through ActLauncher and must run before history(), since the
 * database only exists after start. settle() and busy() wait for the app by advancing the main
 * looper while background threads run in real time.
 */
package se.lanmedex.calisticfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.android.vending.billing.InAppBillingService;
import com.facebook.Request;
import com.facebook.widget.FriendPickerFragment;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import phone.PhoneDataProvider;
import se.lanmedex.calisticfree.Activities.ActLauncher;
import se.lanmedex.calisticfree.Activities.ActTabs;
import se.lanmedex.calisticfree.core.billing.BillingHelper;
import se.lanmedex.calisticfree.format.AppState;

/** The phone the tests run the app on: its call log and contacts, and the app's start. */
final class TestPhone {
	/**
	 * One hour in milliseconds, the unit of the dates passed to call() and history().
	 */
	static final long HOUR = 3600000L;

	// Activities a test left resumed: the next test pauses them, which stops the overview's timer
	private static final Set<Activity> resumed = new HashSet<Activity>();

	private TestPhone() {
	}

	/** Puts the app's shared state and the stand-ins back as a new start finds them. */
	static void reset() {
		// Loops over an array copy, because a registered callback removes entries from the set
		// when an activity pauses.
		for (Activity activity : resumed.toArray(new Activity[0]))
			new Instrumentation().callActivityOnPause(activity);
		resumed.clear();
		// Keeps the set current: an activity is added on resume and dropped on pause, so the next
		// reset knows what to pause.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) { resumed.add(activity); }
			public void onActivityPaused(Activity activity) { resumed.remove(activity); }
			public void onActivityCreated(Activity activity, Bundle state) { }
			public void onActivityStarted(Activity activity) { }
			public void onActivityStopped(Activity activity) { }
			public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
			public void onActivityDestroyed(Activity activity) { }
		});
		// Static app state outlives a test, so it is set back to the values a fresh start expects.
		AppState.database = null;
		AppState.autoAnalyze = true;
		AppState.adsRemoved = false;
		AppState.analyzing = false;
		AppState.activeFragment = null;
		AppState.socialFragment = null;
		AppState.socialCursor = null;
		AppState.shareBitmap = null;
		AppState.count = 0;
		AppState.totalDuration = 0;
		AppState.longestSliceName = "";
		// Billing stub: unpaid, remove-ads not owned, service reachable.
		InAppBillingService.setPaid(false);
		InAppBillingService.setOwned(BillingHelper.SKU_REMOVE_ADS, false);
		InAppBillingService.setAvailable(true);
		// Empties the Facebook stubs' friend list and uploaded photos.
		FriendPickerFragment.friends.clear();
		Request.uploadedPhotos.clear();
		// One new PhoneDataProvider instance serves both authorities, joined by a semicolon, so
		// contact() and call() reach the same provider.
		Robolectric.setupContentProvider(PhoneDataProvider.class, CallLog.AUTHORITY + ";" + ContactsContract.AUTHORITY);
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	static void contact(String name, String number) {
		// One contact row with its name and number, inserted through the contacts URI.
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		contact.put(ContactsContract.PhoneLookup.NUMBER, number);
		resolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
	}

	static void call(String number, int type, long duration, long date) {
		// A raw call log row: the type uses CallLog.Calls codes, the duration is in seconds and
		// the date in milliseconds.
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, number);
		call.put(CallLog.Calls.TYPE, type);
		call.put(CallLog.Calls.DURATION, duration);
		call.put(CallLog.Calls.DATE, date);
		resolver().insert(CallLog.Calls.CONTENT_URI, call);
	}

	/** One analyzed call, as AnalyzeThread writes it. */
	static void history(int contactId, String name, String number, int type, int duration, long date) {
		// Column names of the HistoryLog table. With the null that reset() leaves in
		// AppState.database, the insert throws a NullPointerException, so tabs() must come first.
		ContentValues row = new ContentValues();
		row.put("ContactId", contactId);
		row.put("DisplayName", name);
		row.put("number", number);
		row.put("callType", type);
		row.put("duration", duration);
		row.put("lng_date", date);
		AppState.database.insert("HistoryLog", null, row);
	}

	/** Starts the app at its launcher and follows it to the tabs, which the launcher must open. */
	static ActTabs tabs() {
		// setup() creates, starts and resumes the launcher, and settle lets it finish its start-up
		// work before its next intent is read.
		ActLauncher launcher = Robolectric.buildActivity(ActLauncher.class).setup().get();
		settle();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ActTabs.class.getName(), next.getComponent().getClassName());
		// ActTabs is built from the launcher's own intent, so it receives whatever extras the
		// launcher put in it.
		ActTabs tabs = Robolectric.buildActivity(ActTabs.class, next).setup().get();
		settle();
		return tabs;
	}

	/** The next activity an activity started, or null. */
	static Intent started(Activity activity) {
		// Each call takes one intent off the queue, so a second call returns the next started
		// activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Runs the main looper until the app's threads and tasks are done. */
	static void settle() {
		// Stops after three quiet passes in a row or after 200 passes, whichever comes first, and
		// returns without failing if still busy at 200. Each pass advances the looper clock by 50
		// ms, then sleeps 20 ms of real time for the background threads, so a busy app costs about
		// 4 s at most.
		for (int quiet = 0, i = 0; quiet < 3 && i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// A pass is quiet only when no app thread runs and the looper has nothing due; any
			// busy pass resets the count to 0.
			quiet = busy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interruption fails the test instead of returning early.
				throw new AssertionError(e);
			}
		}
	}

	/** Whether one of the app's threads or tasks still runs. */
	static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Any live Thread subclass from the app's package counts as busy, whatever its state.
			if (t.getClass().getName().startsWith("se.lanmedex.")) return true;
			// AsyncTask pool threads stay alive while waiting, so they count only while RUNNABLE.
			if (t.getName().startsWith("AsyncTask") && t.getState() == Thread.State.RUNNABLE) return true;
		}
		return false;
	}
}
