/*
 * Starts the launcher without billing, checks it starts the tabbed activity and finishes itself,
 * then builds that activity from the same intent: it must show four tabs, the first titled
 * Overview, and an ad banner.
 */
package se.lanmedex.calisticfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.lanmedex.calisticfree.Activities.ActLauncher;
import se.lanmedex.calisticfree.Activities.ActTabs;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		TestPhone.reset();
	}

	@Test
	public void launcherUnpaidOpensTabsWithBanner() {
		ActLauncher launcher = Robolectric.buildActivity(ActLauncher.class).setup().get();
		// Idling the main looper runs the work the launcher posted, which is what starts the next
		// activity.
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ActTabs.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		// The tabs are built from the launcher's own intent, so any extras it carries reach them.
		ActTabs tabs = Robolectric.buildActivity(ActTabs.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, tabs.getActionBar().getTabCount());
		assertEquals("Overview", tabs.getActionBar().getTabAt(0).getText().toString());
		assertNotNull("ad banner shown", MenuBillingTest.banner(tabs));
	}
}
