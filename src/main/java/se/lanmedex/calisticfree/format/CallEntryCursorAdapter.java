/*
 * Binds each HistoryLog call row into layout_entry_call by hand, overriding the from/to mapping
 * given to the superclass. The type labels are read from resources once, in the constructor. Each
 * bind formats the date in the default short date-time format, the duration through
 * TextUtils.formatDuration, and the type as one of those labels.
 */
package se.lanmedex.calisticfree.format;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import se.lanmedex.calisticfree.R;

/**
 * Shows one row per call of a caller: its date and time, duration and type. The cursor must
 * provide lng_date in epoch milliseconds, duration in seconds and callType.
 */
public final class CallEntryCursorAdapter extends SimpleCursorAdapter {
	private final String incoming, outgoing, missed;

	public CallEntryCursorAdapter(Context context, Cursor cursor, String[] from, int[] to) {
		super(context, R.layout.layout_entry_call, cursor, from, to);
		incoming = context.getResources().getString(R.string.incoming);
		outgoing = context.getResources().getString(R.string.outgoing);
		missed = context.getResources().getString(R.string.missed);
	}

	@Override
	public final void bindView(View view, Context context, Cursor c) {
		// Types other than incoming, outgoing and missed get an empty label; column indexes are
		// looked up again on every bind.
		final int type = c.getInt(c.getColumnIndex("callType"));

		((TextView) view.findViewById(R.id.r1c1)).setText(DateFormat.getInstance().format(new Date(c.getLong(c.getColumnIndex("lng_date")))));
		((TextView) view.findViewById(R.id.r1c2)).setText(TextUtils.formatDuration(c.getInt(c.getColumnIndex("duration"))));
		((TextView) view.findViewById(R.id.r1c3)).setText(type == CallLog.Calls.INCOMING_TYPE ? incoming
				: type == CallLog.Calls.OUTGOING_TYPE ? outgoing : type == CallLog.Calls.MISSED_TYPE ? missed : "");
	}
}
