/*
 * Renders each row of a per-contact call summary cursor into the layout_entry_social row: the name
 * cut to 20 characters, the summed call duration through TextUtils.formatDuration, a "since" line
 * built from the first call time, and the contact's photo or a fallback image. The list's
 * CursorAdapter calls newView to create a row and bindView to fill it, and both read the same four
 * columns, so any cursor given to this adapter must carry DisplayName, SumDuration, FirstCall and
 * _id.
 */
package se.lanmedex.calisticfree.format;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import se.lanmedex.calisticfree.R;

public final class CallListAdapter extends SimpleCursorAdapter {
	/**
	 * Same layout handed to the superclass, kept here because newView inflates the row itself.
	 */
	private int layoutId;
	private String sinceFormat = "";
	
	public CallListAdapter(Context context, Cursor cursor, String[] from, int[] to) {
		super(context, R.layout.layout_entry_social, cursor, from, to);
		layoutId = R.layout.layout_entry_social;				
		// Resource string used as a String.format pattern, with the formatted first-call date as
		// its single argument.
		sinceFormat = context.getResources().getString(R.string.since);
	}
		
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Reads from the adapter's own cursor rather than the cursor parameter.
		final Cursor c = getCursor();
		final LayoutInflater inf = LayoutInflater.from(context);
		// attachToRoot is false so that the list view attaches the row itself.
		final View view = inf.inflate(layoutId, parent, false);	  
		final int displayNameColumnIndex = c.getColumnIndex("DisplayName");
		final int sumDurationColumnIndex = c.getColumnIndex("SumDuration");
		final int contactIDColumnIndex = c.getColumnIndex("_id");

		final String displayName = c.getString(displayNameColumnIndex);
		// A 25-character name shows its first 20 characters plus "...", 23 in all, while a name of
		// exactly 20 is unchanged; a null DisplayName fails here.
		final String shownName = (displayName.length() > 20) ? displayName.substring(0, 20) + "..." : displayName;
		final int sumDuration = c.getInt(sumDurationColumnIndex);
		final long firstCallDate = c.getLong(c.getColumnIndex("FirstCall"));
		TextView tv;
		
		if ((tv = (TextView) view.findViewById(R.id.r1c1)) != null) tv.setText(shownName);
		if ((tv = (TextView) view.findViewById(R.id.r1c2)) != null) tv.setText(TextUtils.formatDuration(sumDuration));
		// DateFormat.getInstance() gives the locale's short date-and-time style, and FirstCall is
		// read as milliseconds since the epoch.
		if ((tv = (TextView) view.findViewById(R.id.r1c3)) != null) tv.setText(String.format(sinceFormat, DateFormat.getInstance().format(new Date(firstCallDate))));
		
		ImageView contactImage = (ImageView)view.findViewById(R.id.profilePic);
		if (contactImage != null) {
			// Builds the photo subdirectory URI of the contact whose contacts row id is this row's
			// _id.
			Uri contactUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(contactIDColumnIndex)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY); 
			contactImage.setImageURI(contactUri);
			// When the URI yields no image the view has no drawable, so the bundled unknown
			// picture is shown instead.
			if (contactImage.getDrawable() == null) contactImage.setImageResource(R.drawable.unknown);
		}		
		
		return view;
	}
	
	@Override
	public final void bindView(View view, Context context, Cursor c) {
		final int displayNameColumnIndex = c.getColumnIndex("DisplayName");
		final int sumDurationColumnIndex = c.getColumnIndex("SumDuration");
		final int contactIDColumnIndex = c.getColumnIndex("_id");
		
		final String displayName = c.getString(displayNameColumnIndex);
		final String shownName = (displayName.length() > 20) ? displayName.substring(0, 20) + "..." : displayName;
		final int sumDuration = c.getInt(sumDurationColumnIndex);
		final long firstCallDate = c.getLong(c.getColumnIndex("FirstCall"));
		TextView tv;
		
		if ((tv = (TextView) view.findViewById(R.id.r1c1)) != null) tv.setText(shownName);
		if ((tv = (TextView) view.findViewById(R.id.r1c2)) != null) tv.setText(TextUtils.formatDuration(sumDuration));
		if ((tv = (TextView) view.findViewById(R.id.r1c3)) != null) tv.setText(String.format(sinceFormat, DateFormat.getInstance().format(new Date(firstCallDate))));
		
		ImageView contactImage = (ImageView)view.findViewById(R.id.profilePic);
		if (contactImage != null) {
			Uri contactUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(contactIDColumnIndex)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY); 
			contactImage.setImageURI(contactUri);
			if (contactImage.getDrawable() == null) contactImage.setImageResource(R.drawable.unknown);
		}
	
}
}
