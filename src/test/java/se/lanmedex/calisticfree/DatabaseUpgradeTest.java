/*
 * Checks that HistoryDatabaseHelper creates a fresh version 3 database and upgrades version 1 and
 * version 2 files to it. Each upgrade test builds an old HistoryLog schema by hand in the same
 * file the helper opens, inserts four legacy numbers, stamps the old version and closes it;
 * opening the helper then runs the upgrade. After an upgrade, the Country table must hold exactly
 * the CountryInserts rows, and every legacy row must have a country code and a NumberType id
 * filled from the number.
 */
package se.lanmedex.calisticfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.lanmedex.calisticfree.country.CountryInserts;
import se.lanmedex.calisticfree.country.HistoryDatabaseHelper;
import se.lanmedex.calisticfree.format.AppState;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
	/**
	 * The HistoryLog columns before the upgrade, with neither CountryId nor NumberType.
	 */
	private static final String OLD_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, cached_name VARCHAR(255), cached_number_label VARCHAR(255), cached_number_type INTEGER, lng_date INTEGER, duration INTEGER, number VARCHAR(50), callType INTEGER, ContactId INTEGER, DisplayName VARCHAR(255), PhotoId VARCHAR(255)";

	private HistoryDatabaseHelper helper;

	@Before
	public void setUp() {
		TestPhone.reset();
		// The region used to parse local numbers such as 0701234567.
		AppState.countryIso = "SE";
		// Removing the file makes each test start from no database, so open creates it or the test
		// builds an old one.
		file().delete();
	}

	@After
	public void tearDown() {
		// The helper is kept in a field so the database it opened is closed after every test, even
		// a failed one.
		if (helper != null) helper.close();
	}

	@Test
	public void newDatabaseHasVersion3SchemaAndCountries() {
		SQLiteDatabase db = open();
		assertEquals(3, db.getVersion());
		assertEquals(CountryInserts.countryInserts.length, DatabaseUtils.queryNumEntries(db, "Country"));
		// The insert fails unless the new schema has both CountryId and NumberType.
		db.execSQL("INSERT INTO HistoryLog (number, CountryId, NumberType) VALUES ('1', 'SE', 1)");
	}

	@Test
	public void upgradeFromVersion1AddsBothColumnsAndFillsLegacyRows() {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file(), null);
		old.execSQL("CREATE TABLE HistoryLog (" + OLD_COLUMNS + ")");
		legacyRows(old, 1);
		assertUpgraded();
	}

	@Test
	public void upgradeFromVersion2AddsNumberTypeAndRebuildsCountry() {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file(), null);
		// A version 2 file already has CountryId and a Country table, which holds one stale row
		// that the upgrade must drop.
		old.execSQL("CREATE TABLE HistoryLog (" + OLD_COLUMNS + ", CountryId CHAR(2))");
		old.execSQL("CREATE TABLE Country (CountryCode CHAR(2) PRIMARY KEY, EN VARCHAR(255))");
		old.execSQL("INSERT INTO Country VALUES ('XX', 'Stale')");
		legacyRows(old, 2);
		assertUpgraded();
		assertEquals(0, DatabaseUtils.longForQuery(helper.getReadableDatabase(), "SELECT COUNT(*) FROM Country WHERE CountryCode='XX'", null));
	}

	private static File file() {
		// The same path the helper uses, so the hand-built old database is the one it upgrades.
		return RuntimeEnvironment.getApplication().getDatabasePath("Calistic");
	}

	private SQLiteDatabase open() {
		helper = new HistoryDatabaseHelper(RuntimeEnvironment.getApplication());
		return helper.getWritableDatabase();
	}

	/** A local mobile, a foreign fixed line, a number valid nowhere and one that does not parse. */
	private static void legacyRows(SQLiteDatabase old, int version) {
		for (String number : new String[] { "0701234567", "+442079460123", "12345", "abc" })
			old.execSQL("INSERT INTO HistoryLog (number, duration, callType) VALUES (?, 60, 1)", new Object[] { number });
		// The stored version is what makes the helper upgrade from 1 or 2 on its next open.
		old.setVersion(version);
		old.close();
	}

	// No number reaches the "valid for AppState.countryIso only" branch with libphonenumber's
	// metadata, so it has no row here.
	private void assertUpgraded() {
		SQLiteDatabase db = open();
		assertEquals(3, db.getVersion());
		assertEquals(CountryInserts.countryInserts.length, DatabaseUtils.queryNumEntries(db, "Country"));
		assertRow(db, "0701234567", "SE", PhoneNumberType.MOBILE);
		assertRow(db, "+442079460123", "GB", PhoneNumberType.FIXED_LINE);
		// Numbers that are valid in no region or do not parse get the country code "##" and type
		// UNKNOWN.
		assertRow(db, "12345", "##", PhoneNumberType.UNKNOWN);
		assertRow(db, "abc", "##", PhoneNumberType.UNKNOWN);
	}

	private static void assertRow(SQLiteDatabase db, String number, String country, PhoneNumberType type) {
		Cursor c = db.rawQuery("SELECT CountryId, NumberType FROM HistoryLog WHERE number=?", new String[] { number });
		assertTrue(c.moveToFirst());
		// The number is the assertion message, so a failure names the row.
		assertEquals(number, country, c.getString(0));
		assertFalse(number, c.isNull(1));
		// NumberType holds the id AppState.numberTypeIds gives the type's name, not the name
		// itself.
		assertEquals(number, AppState.numberTypeIds.get(type.toString()).intValue(), c.getInt(1));
		c.close();
	}
}
