/*
 * Exercises DBAdapter: record insert, read, update and delete; selection by day, month and
 * timestamp prefix; the personal profile; and CSV export and import on external storage. The
 * adapter is opened before each test and closed after it, and the counts assume each test starts
 * on an empty database.
 */
package org.telnelin.bipolarmoodtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
	private final DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());

	@Before
	public void open() {
		db.open();
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * Closes every cursor it counts, including the ones that delete calls return.
	 */
	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	private void insertThreeDays() {
		// insertRecord2 takes the timestamp as its tenth argument. The rows put two records on one
		// day and one in the month before. The first holds a comma and quotes to test CSV quoting,
		// and the second has a null medication note.
		db.insertRecord2(7.5f, 1, 2, 3, 4, "sun, \"tea\"", "rain", "work", "lithium", "2026-11-03 08:00:00", "", "");
		db.insertRecord2(6, 0, 0, 1, 0, "", "", "", null, "2026-11-03 21:00:00", "", "");
		db.insertRecord2(9, 5, 5, 5, 5, "a", "b", "c", "d", "2026-10-30 08:00:00", "", "");
	}

	@Test
	public void recordRoundTripAndDayAndMonthSelects() {
		// insertRecord takes no timestamp and returns the new row id, which getRecord and the
		// later calls use.
		long id = db.insertRecord(8, 1, 2, 3, 4, "happy", "sad", "stressed", "meds", "", "");
		Cursor c = db.getRecord(id);
		assertEquals(8, c.getInt(c.getColumnIndex("HoursOfSleep")));
		assertEquals("sad", c.getString(c.getColumnIndex("SadNotes")));
		c.close();

		// After the id come sleep, four mood scores and three notes, so 9 lands in Manic and t in
		// Stressed_Notes.
		assertTrue(db.updateRecord(id, 5, 0, 0, 0, 9, "h", "s", "t"));
		c = db.getRecord(id);
		assertEquals(5, c.getInt(c.getColumnIndex("HoursOfSleep")));
		assertEquals(9, c.getInt(c.getColumnIndex("Manic")));
		assertEquals("t", c.getString(c.getColumnIndex("Stressed_Notes")));
		c.close();

		insertThreeDays();
		assertEquals(4, count(db.getAllRecords()));
		// A day string matches by timestamp prefix, so both rows of that day count and the other
		// month's row does not.
		assertEquals(2, count(db.getRecordSelect("2026-11-03")));
		assertEquals(2, count(db.getRecordSelectEntriesPerMonth("2026-11")));
		assertEquals(1, count(db.getRecordSelectEntriesPerMonth("2026-10")));

		assertTrue(db.deleteContact(id));
		// Deleting an id that is already gone returns false.
		assertFalse(db.deleteContact(id));
		assertEquals(3, count(db.getAllRecords()));
	}

	@Test
	public void deleteByDateAndTheAtRecords() {
		insertThreeDays();
		db.insertRecord2(1, 1, 1, 1, 1, "", "", "", "", "@2026-11-01", "", "");
		count(db.deleteRecord("2026-11-03"));
		assertEquals(0, count(db.getRecordSelect("2026-11-03")));
		assertEquals(2, count(db.getAllRecords()));
		// deleteRecordat removes the row whose timestamp begins with @, leaving only the other
		// month's record.
		count(db.deleteRecordat());
		assertEquals(0, count(db.getRecordSelect("@")));
		assertEquals(1, count(db.getAllRecords()));
	}

	@Test
	public void personalProfile() {
		long id = db.insertRecordPersonal("Ann", 40, 1, "nurse", 60, 170, 2, "NZ");
		Cursor c = db.getRecordPersonal(id);
		assertEquals("Ann", c.getString(c.getColumnIndex("Name")));
		assertEquals(170, c.getInt(c.getColumnIndex("Height")));
		assertEquals("NZ", c.getString(c.getColumnIndex("Country")));
		c.close();
	}

	@Test
	public void exportThenImportRestoresTheRecords() throws Exception {
		// With no CSV file present yet, the import reports false.
		assertFalse(db.fReadCsvToSql());

		insertThreeDays();
		db.fDumptSqlToCsv();
		File csv = new File(Environment.getExternalStorageDirectory(), "FMTDATA.csv");
		BufferedReader reader = new BufferedReader(new FileReader(csv));
		assertTrue(reader.readLine().startsWith("\"ID\",\"HoursOfSleep\""));
		reader.close();

		// from the Download folder too
		File download = new File(Environment.getExternalStorageDirectory(), "Download");
		download.mkdirs();
		assertTrue(csv.renameTo(new File(download, "FMTDATA.csv")));
		// The year prefix matches every row, so this empties the table before the import.
		count(db.deleteRecord("2026"));
		assertTrue(db.fReadCsvToSql());

		Cursor c = db.getRecordSelect("2026-11-03 08");
		assertEquals(1, c.getCount());
		assertEquals(7.5, c.getDouble(c.getColumnIndex("HoursOfSleep")), 0);
		assertEquals("sun, \"tea\"", c.getString(c.getColumnIndex("HappyNotes")));
		assertEquals("lithium", c.getString(c.getColumnIndex("Medication_Notes")));
		c.close();
		assertEquals(2, count(db.getRecordSelectEntriesPerMonth("2026-11")));
		assertEquals(3, count(db.getAllRecords()));
	}

	@Test
	public void importOfABlankOrNonNumericRowFailsWithoutThrowing() throws Exception {
		File csv = new File(Environment.getExternalStorageDirectory(), "FMTDATA.csv");
		for (String row : new String[] {"", "1,x,1,1,1,1,a,b,c,2026-11-03,d,,"}) {
			FileWriter writer = new FileWriter(csv);
			writer.write("\"ID\",\"HoursOfSleep\"\n" + row + "\n");
			writer.close();
			// A blank data row and a row whose sleep field is not a number must both make the
			// import return false rather than throw.
			assertFalse(db.fReadCsvToSql());
		}
	}
}
