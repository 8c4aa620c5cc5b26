// Stand-in for the phone's call-log (call_log) and contacts (com.android.contacts) providers.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

/**
 * Calls live in an in-memory "calls" table with the CallLog.Calls column names; contacts in a
 * "contacts" table of _id, display_name, photo_id and number, which PhoneLookup searches.
 */
public class PhoneDataProvider extends ContentProvider
{
  private SQLiteDatabase db;

  @Override
  public boolean onCreate()
  {
    // The data is lost when the process ends, unlike the device's stored call log and contacts.
    db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER, type INTEGER, name TEXT, numberlabel TEXT, numbertype INTEGER)");
    db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, photo_id INTEGER, number TEXT)");
    return true;
  }

  // The table a URI names: calls, or contacts for both Contacts and PhoneLookup
  private static String table(Uri uri)
  {
    if(CallLog.AUTHORITY.equals(uri.getAuthority()) && "calls".equals(uri.getPathSegments().get(0))) return "calls";
    if(ContactsContract.AUTHORITY.equals(uri.getAuthority())) return "contacts";
    throw new IllegalArgumentException("Unknown URI " + uri);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    String table = table(uri);
    if(uri.getPathSegments().get(0).equals("phone_lookup"))
    {
      // An exact string match, unlike the real PhoneLookup, which matches a number across formats.
      selection = "number = ?";
      selectionArgs = new String[]{ uri.getLastPathSegment() };
    }
    try
    {
      return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }
    catch(SQLiteException e)
    {
      // Unknown columns and bad SQL, as the real providers reject them
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    // Both update and delete throw here, where the real call log and contacts providers allow
    // them.
    throw new UnsupportedOperationException();
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getType(Uri uri)
  {
    // Null, where the real providers return a MIME type.
    return null;
  }
}
