/*
 * Covers the options menu of the tabbed activity and the menu activity it opens: settings with
 * auto-analyze, reset, terms and privacy, then the help, about and rate pages, and the remove-ads
 * purchase. The billing state is set up front through the fake InAppBillingService: paid, owned or
 * unavailable. The tests then check AppState.adsRemoved, the banner and whether the remove-ads
 * item is still in the menu. menu clicks an item and builds the ActMenu from the intent it
 * started, checking its viewId; banner is shared with LaunchTest.
 */
package se.lanmedex.calisticfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.lanmedex.calisticfree.Activities.ActMenu;
import se.lanmedex.calisticfree.Activities.ActTabs;
import se.lanmedex.calisticfree.core.billing.BillingHelper;
import se.lanmedex.calisticfree.format.AppState;

@RunWith(RobolectricTestRunner.class)
public class MenuBillingTest {

	@Before
	public void setUp() {
		TestPhone.reset();
	}

	@Test
	public void settingsAutoAnalyzeResetTermsAndPrivacy() {
		ActTabs tabs = TestPhone.tabs();
		// One row for the reset to delete.
		TestPhone.history(1, "Anna", "+46701234567", 2, 60, 1000L);
		ActMenu menu = menu(tabs, R.id.settings, 0);

		CheckBox box = menu.findViewById(R.id.cbAutoAnalyze);
		// Auto-analyze starts checked, and unchecking it must change AppState and the stored
		// preference at once.
		assertTrue(box.isChecked());
		box.performClick();
		assertFalse(AppState.autoAnalyze);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Calistic", Context.MODE_PRIVATE)
				.getBoolean("Calistic_AutoAnalyze", true));

		menu.findViewById(R.id.bttnReset).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The negative button closes the dialog and keeps the row.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestPhone.settle();
		assertFalse(dialog.isShowing());
		assertEquals(1, rows());
		menu.findViewById(R.id.bttnReset).performClick();
		// The second reset is confirmed, which empties HistoryLog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestPhone.settle();
		assertEquals(0, rows());

		menu.findViewById(R.id.bttnTerms).performClick();
		assertBrowser(TestPhone.started(menu), "terms?l=" + AppState.language);
		menu.findViewById(R.id.bttnPrivacy).performClick();
		assertBrowser(TestPhone.started(menu), "privacy?l=" + AppState.language);

		// the next start reads the box
		AppState.autoAnalyze = true;
		ActTabs next = TestPhone.tabs();
		assertFalse(AppState.autoAnalyze);
		assertFalse(((CheckBox) menu(next, R.id.settings, 0).findViewById(R.id.cbAutoAnalyze)).isChecked());
	}

	@Test
	public void helpAboutAndRatePages() {
		ActTabs tabs = TestPhone.tabs();
		AppState.language = "sv";

		ActMenu help = menu(tabs, R.id.help, 1);
		assertBrowser(TestPhone.started(help), "help?l=sv");
		assertTrue(help.isFinishing());

		ActMenu about = menu(tabs, R.id.about, 2);
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.menuVersion)).getText().toString());
		assertFalse(about.isFinishing());

		// Rate, viewId 3, is built directly from an intent rather than through an options item,
		// and it only hands over to the store and finishes.
		ActMenu rate = Robolectric.buildActivity(ActMenu.class,
				new Intent(tabs, ActMenu.class).putExtra("viewId", 3)).setup().get();
		Intent store = TestPhone.started(rate);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("market://details?id="));
		assertTrue(rate.isFinishing());
	}

	@Test
	public void removeAdsUnpaidKeepsBannerPaidRemovesIt() {
		ActTabs tabs = TestPhone.tabs();
		assertNotNull(optionsMenu(tabs).findItem(R.id.remads));

		// Unpaid, the purchase fails: the flag stays false and the banner and item remain.
		shadowOf(tabs).clickMenuItem(R.id.remads);
		TestPhone.settle();
		assertFalse(AppState.adsRemoved);
		assertNotNull(banner(tabs));
		assertNotNull(optionsMenu(tabs).findItem(R.id.remads));

		InAppBillingService.setPaid(true);
		shadowOf(tabs).clickMenuItem(R.id.remads);
		TestPhone.settle();
		assertTrue(AppState.adsRemoved);
		assertNull(banner(tabs));
		// the purchase itself rebuilds the menu
		Menu menu = shadowOf(tabs).getOptionsMenu();
		assertNull(menu.findItem(R.id.remads));
		// Once the item is gone, three options are left.
		assertEquals(3, menu.size());
	}

	@Test
	public void launcherOwnedOpensTabsWithoutBannerUnavailableStillOpensThem() {
		// Owning the item before start makes the tabs open with no banner and no remove-ads
		// option.
		InAppBillingService.setOwned(BillingHelper.SKU_REMOVE_ADS, true);
		ActTabs owned = TestPhone.tabs();
		assertTrue(AppState.adsRemoved);
		assertNull(banner(owned));
		assertNull(optionsMenu(owned).findItem(R.id.remads));

		TestPhone.reset();
		// With billing unavailable, startup must still finish with all four tabs and the banner.
		InAppBillingService.setAvailable(false);
		ActTabs unavailable = TestPhone.tabs();
		assertFalse(AppState.adsRemoved);
		assertEquals(4, unavailable.getActionBar().getTabCount());
		assertNotNull(banner(unavailable));
	}

	@Test
	public void removeAdsWithoutBillingBuysNothing() {
		ActTabs tabs = TestPhone.tabs();
		InAppBillingService.setPaid(true);
		// Paid but unavailable: nothing may be bought and no purchase recorded.
		InAppBillingService.setAvailable(false);

		shadowOf(tabs).clickMenuItem(R.id.remads);
		TestPhone.settle();
		assertFalse(AppState.adsRemoved);
		assertNotNull(banner(tabs));
		assertFalse(InAppBillingService.getPurchases().contains(BillingHelper.SKU_REMOVE_ADS));
	}

	/**
	 * Clicks the item, checks the started intent targets ActMenu with the expected viewId, where
	 * -1 means missing, and builds that activity.
	 */
	private static ActMenu menu(ActTabs tabs, int item, int viewId) {
		shadowOf(tabs).clickMenuItem(item);
		Intent intent = TestPhone.started(tabs);
		assertEquals(ActMenu.class.getName(), intent.getComponent().getClassName());
		assertEquals(viewId, intent.getIntExtra("viewId", -1));
		return Robolectric.buildActivity(ActMenu.class, intent).setup().get();
	}

	private static Menu optionsMenu(ActTabs tabs) {
		// Rebuilding and settling makes the options menu reflect the current billing state before
		// it is read.
		tabs.invalidateOptionsMenu();
		TestPhone.settle();
		return shadowOf(tabs).getOptionsMenu();
	}

	/**
	 * Looks only at the direct children of mainRel and returns null when none is an AdView.
	 */
	static AdView banner(ActTabs tabs) {
		ViewGroup main = tabs.findViewById(R.id.mainRel);
		for (int i = 0; i < main.getChildCount(); i++)
			if (main.getChildAt(i) instanceof AdView) return (AdView) main.getChildAt(i);
		return null;
	}

	private static long rows() {
		return DatabaseUtils.queryNumEntries(AppState.database, "HistoryLog");
	}

	/**
	 * A browser intent for an http link whose tail is the page with its language parameter.
	 */
	private static void assertBrowser(Intent intent, String page) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertTrue(intent.getDataString(), intent.getDataString().startsWith("http") && intent.getDataString().endsWith(page));
	}
}
