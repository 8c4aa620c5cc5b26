/*
 * Message what 3 clears the timeline data, 90 closes TimelineFragment.cursor if still open, and
 * every message, known or not, redraws the view.
 */
package se.lanmedex.calisticfree.history;

import android.os.Handler;
import android.os.Message;

final class TimelineHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {

		case 3:
			TimelineFragment.timeLineView.clearData();
			break;
		case 90:
			if (TimelineFragment.cursor != null && !TimelineFragment.cursor.isClosed()) {
				TimelineFragment.cursor.close();
			}
			break;
		}

		TimelineFragment.timeLineView.invalidate();
	}
}
