/*
 * Turns the modal's call-log cursor into HistoryLog rows on a background thread, one insert per
 * call, and looks each visible number up in the contacts provider. After every row it bumps the
 * modal's counters and sends message 1 to the handler, so the handler's thread can redraw the
 * progress. Message 5 follows once the cursor is exhausted and closed. The modal's fields are
 * written here while the handler's thread reads them.
 */
package se.lanmedex.calisticfree.Activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;

import se.lanmedex.calisticfree.format.AppState;

// Copies each call of the modal's call-log cursor into HistoryLog
final class AnalyzeThread extends Thread
{
  final ActAnalyzeModal modal;
  final Handler handler;

  AnalyzeThread(final ActAnalyzeModal m, final Handler h)
  {
    modal = m;
    handler = h;
  }

  @Override
  public final void run()
  {
    // The do-while reads a row before moving, so the cursor must already sit on its first row; an
    // empty cursor must not reach this thread.
    final Cursor c = modal.callLogCursor;
    final String[] lookupColumns = new String[]{ ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_ID };

    do
    {
      String number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
      int type = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));

      ContentValues values = new ContentValues();
      values.put("cached_name", c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME)));
      values.put("cached_number_label", c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL)));
      values.put("cached_number_type", c.getInt(c.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE)));
      values.put("lng_date", c.getLong(c.getColumnIndex(CallLog.Calls.DATE)));
      values.put("duration", c.getLong(c.getColumnIndex(CallLog.Calls.DURATION)));
      values.put("callType", type);
      // -1 stays when no contact matches, which unknownEntriesQuery and the per-caller grouping
      // rely on.
      values.put("ContactId", -1);

      // Hidden numbers come empty or as a negative pseudo-number
      if(number == null || number.length() == 0 || number.startsWith("-"))
      {
        values.put("number", "-1");
        values.put("DisplayName", modal.unknownLabel);
      }
      else
      {
        values.put("number", number);
        values.put("DisplayName", number);

        Cursor contact = modal.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), lookupColumns, null, null, null);
        if(contact != null)
        {
          if(contact.moveToFirst())
          {
            // Indexes follow lookupColumns: 0 is the contact id, 1 the name, 2 the photo id; a
            // number with no contact keeps itself as DisplayName.
            values.put("ContactId", contact.getLong(0));
            values.put("DisplayName", contact.getString(1));
            values.put("PhotoId", contact.getString(2));
          }
          contact.close();
        }
      }

      AppState.database.insert("HistoryLog", null, values);

      // Only types 1 to 3 are counted, with the type as the index; calls of other types still add
      // to maxProgress.
      if(type >= 1 && type <= 3)
      {
        modal.categoryCounts[type] ++;
      }
      modal.maxProgress ++;

      handler.sendEmptyMessage(1);
    }while(c.moveToNext());

    c.close();

    // 5 marks the end of the analysis
    handler.sendEmptyMessage(5);
  }

}
