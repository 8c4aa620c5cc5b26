/*
 * Owns the SQLite database "Calistic" at schema version 3, holding a HistoryLog table of call
 * records and a Country table of names per language. onCreate drops and rebuilds both tables, then
 * fills Country from CountryInserts via runSchemaScripts. onUpgrade applies steps cumulatively by
 * old version and, on the move to 3, backfills CountryId and NumberType for history rows that lack
 * a country using libphonenumber. The backfill reads AppState.countryIso and
 * AppState.numberTypeIds, so both must be set before the database is first opened after an
 * upgrade. recreateHistoryTable empties the history by rebuilding HistoryLog with the same column
 * list as onCreate.
 */
package se.lanmedex.calisticfree.country;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import se.lanmedex.calisticfree.format.AppState;

public final class HistoryDatabaseHelper extends SQLiteOpenHelper {

    public HistoryDatabaseHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade with the stored old
        // version on the next open.
        super(context, "Calistic", null, 3);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Dropping first means onCreate always ends with empty tables, even if tables of those
        // names already exist.
        db.execSQL("DROP TABLE IF EXISTS HistoryLog");
        db.execSQL("DROP TABLE IF EXISTS Country");

        // This column list is repeated in recreateHistoryTable, and onUpgrade adds the last two
        // columns to older databases; all three must stay consistent.
        db.execSQL("CREATE TABLE IF NOT EXISTS HistoryLog (_id INTEGER PRIMARY KEY AUTOINCREMENT, cached_name VARCHAR(255), cached_number_label VARCHAR(255), cached_number_type INTEGER, lng_date INTEGER, duration INTEGER, number VARCHAR(50), callType INTEGER, ContactId INTEGER, DisplayName VARCHAR(255), PhotoId VARCHAR(255), CountryId CHAR(2), NumberType INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Country (CountryCode CHAR(2) PRIMARY KEY, EN VARCHAR(255), FR VARCHAR(255), SV VARCHAR(255), DE VARCHAR(255), ES VARCHAR(255), ZH VARCHAR(255));");

        // Fills Country from CountryInserts.countryInserts.
        runSchemaScripts(db);
    }

    /**
     * Deletes every history row by dropping the table; Country is left untouched.
     */
    public static void recreateHistoryTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS HistoryLog");
        db.execSQL("CREATE TABLE IF NOT EXISTS HistoryLog (_id INTEGER PRIMARY KEY AUTOINCREMENT, cached_name VARCHAR(255), cached_number_label VARCHAR(255), cached_number_type INTEGER, lng_date INTEGER, duration INTEGER, number VARCHAR(50), callType INTEGER, ContactId INTEGER, DisplayName VARCHAR(255), PhotoId VARCHAR(255), CountryId CHAR(2), NumberType INTEGER);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Steps stack: a version 1 database gets both the CountryId and the NumberType step, while
        // a version 2 database gets only the second.
        if (oldVersion > 0){

            if (oldVersion < 2)
                db.execSQL("ALTER TABLE HistoryLog ADD COLUMN CountryId CHAR(2);");
            if (oldVersion < 3){
                db.execSQL("ALTER TABLE HistoryLog ADD COLUMN NumberType INTEGER;");

                // Country is dropped and refilled rather than updated, so afterwards it holds
                // exactly the rows from CountryInserts.
                db.execSQL("DROP TABLE IF EXISTS Country");
                db.execSQL("CREATE TABLE IF NOT EXISTS Country (CountryCode CHAR(2) PRIMARY KEY, EN VARCHAR(255), FR VARCHAR(255), SV VARCHAR(255), DE VARCHAR(255), ES VARCHAR(255), ZH VARCHAR(255));");
                runSchemaScripts(db);
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                String number = null;
                String country = "";
                PhoneNumber phoneNumber;


                //Migrate legacy records and give them country code + number type here.
                Cursor c = db.rawQuery("SELECT number FROM HistoryLog WHERE (CountryId='') OR CountryId IS NULL;",null);
                if (c!=null && c.getCount() > 0) {
                    int numRows = c.getCount();
                    c.moveToFirst();
                    PhoneNumberType numberType;
                    for (int i = 0; i < numRows; ++i)
                    {
                        try{
                            number = c.getString(0);
                            // Numbers without an international prefix are read as belonging to the
                            // home region AppState.countryIso.
                            phoneNumber = phoneUtil.parse(number, AppState.countryIso);

                            // Tries a globally valid number first (region taken from the number),
                            // then a number valid only for the home region, and otherwise marks it
                            // unknown.
                            if (phoneUtil.isValidNumber(phoneNumber))
                            {
                                country = phoneUtil.getRegionCodeForNumber(phoneNumber);
                                numberType = phoneUtil.getNumberType(phoneNumber);
                            }
                            else if (phoneUtil.isValidNumberForRegion(phoneNumber, AppState.countryIso)) {

                                country = AppState.countryIso;
                                numberType = phoneUtil.getNumberType(phoneNumber);
                            }
                            else
                            {
                                // "##" is the marker for an unknown country.
                                country = "##";
                                numberType = PhoneNumberType.UNKNOWN;
                            }
                        }catch(NumberParseException e){
                            //The number could not be parsed.
                            country = "##";
                            numberType = PhoneNumberType.UNKNOWN;
                        }

                        // Matches on number, so every row sharing that number is updated at once;
                        // later duplicate rows in the cursor repeat the same update. The number
                        // type is stored as the id AppState.numberTypeIds maps to the enum name.
                        db.execSQL("UPDATE HistoryLog SET CountryId=?, NumberType=? WHERE number=?;", new Object[] { country, AppState.numberTypeIds.get(numberType.toString()), number });
                        c.moveToNext();
                    }
                }
                if (c != null) c.close();
            }

        }
    }

    private static void runSchemaScripts(SQLiteDatabase database){

        // Runs all inserts in one transaction: if any statement throws, setTransactionSuccessful
        // is skipped, endTransaction rolls everything back and the exception propagates.
        database.beginTransaction();
        try {
            for (String insert : CountryInserts.countryInserts) {
                database.execSQL(insert);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

}
