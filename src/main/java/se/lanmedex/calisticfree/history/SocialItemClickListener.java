/*
 * Opens a CallerDetailsFragment for the tapped row, passing its list position, and detaches itself
 * from the list, so taps are ignored until SocialListFragment.onFinish sees detailFragment
 * cleared.
 */
package se.lanmedex.calisticfree.history;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import se.lanmedex.calisticfree.R;

final class SocialItemClickListener implements AdapterView.OnItemClickListener {
	final SocialListFragment owner;

	SocialItemClickListener(SocialListFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		owner.detailFragment = new CallerDetailsFragment();

		Bundle args = new Bundle();
		args.putInt("position", position);
		owner.detailFragment.setArguments(args);

		owner.socialList.setOnItemClickListener(null);

		owner.getChildFragmentManager().beginTransaction().replace(R.id.container, owner.detailFragment, "details").addToBackStack(null).commit();
	}
}
