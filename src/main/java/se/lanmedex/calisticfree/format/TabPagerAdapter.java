/*
 * Acts as the action bar's tab listener and keeps two lists indexed by tab position: each tab's
 * fragment class and its instance, which is null until the tab is first shown. Selecting a tab
 * creates its fragment once and adds it to the ViewPager's container, then makes it visible,
 * records it in AppState and calls onStart2. Unselecting hides it and calls onFinish. Every
 * fragment class must implement StatsCallback and have a public no-argument constructor.
 */
package se.lanmedex.calisticfree.format;

import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import java.util.ArrayList;

import se.lanmedex.calisticfree.history.OverviewFragment;
import se.lanmedex.calisticfree.history.SocialListFragment;

/**
 * Puts one fragment per action-bar tab into the ViewPager. A tab's fragment is created on its first
 * selection; a tab change finishes the fragment left and starts the one shown.
 */
public final class TabPagerAdapter implements android.app.ActionBar.TabListener {
	private final ActionBarActivity activity;
	private final ActionBar actionBar;
	private final ViewPager viewPager;
	private final ArrayList<Class<? extends Fragment>> classes = new ArrayList<Class<? extends Fragment>>();
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public TabPagerAdapter(ActionBarActivity activity, ActionBar actionBar, ViewPager viewPager) {
		this.activity = activity;
		this.actionBar = actionBar;
		this.viewPager = viewPager;
	}

	public final void addTab(ActionBar.Tab tab, Class<? extends Fragment> fragmentClass) {
		// Both lists must grow before actionBar.addTab, because adding the first tab selects it
		// and onTabSelected reads these lists at that position.
		classes.add(fragmentClass);
		fragments.add(null);
		// The first tab added is selected at once
		actionBar.addTab(tab.setTabListener(this));
	}

	@Override
	public final void onTabSelected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
		final int position = tab.getPosition();
		Fragment fragment = fragments.get(position);
		final boolean created = fragment == null;

		if (created) {
			try {
				// newInstance needs a public no-argument constructor; any failure becomes an
				// IllegalStateException.
				fragment = classes.get(position).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			fragments.set(position, fragment);

			// AppState.socialFragment stays null until the Social tab is first selected.
			if (fragment instanceof SocialListFragment)
				AppState.socialFragment = fragment;

			activity.getSupportFragmentManager().beginTransaction().add(viewPager.getId(), fragment, classes.get(position).getSimpleName()).commit();
		}

		fragment.getView().setVisibility(View.VISIBLE);
		AppState.activeFragment = fragment;

		// OverviewFragment starts itself from onResume when it is first created
		if (!(created && fragment instanceof OverviewFragment))
			((StatsCallback) fragment).onStart2();
	}

	@Override
	public final void onTabUnselected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
		final Fragment fragment = fragments.get(tab.getPosition());

		// A tab that was never selected has no fragment yet, so nothing is hidden or finished.
		if (fragment != null) {
			fragment.getView().setVisibility(View.GONE);
			((StatsCallback) fragment).onFinish();
		}
	}

	@Override
	public final void onTabReselected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
		// The shown fragment stays as it is
	}
}
