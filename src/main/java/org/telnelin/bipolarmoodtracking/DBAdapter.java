/*
 * Wraps the app's SQLite database, which holds a DIARY table of daily mood entries and a Personal
 * table. open() must be called before any other method, because every query uses the db field it
 * sets. Diary rows get a DATETIME default of local "now" as "YYYY-MM-DD HH:MM:SS" text, and the
 * date-based queries match on a prefix of that text with LIKE. fDumptSqlToCsv writes all DIARY
 * rows to FMTDATA.csv on external storage in table column order. fReadCsvToSql reads that layout
 * back in through insertRecord2, so the two must agree on column positions.
 */
package org.telnelin.bipolarmoodtracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBAdapter {

	private static final String TAG = "DBAdapter";
	private static final String DATABASE_NAME = "invbipolar4";
	/**
	 * Raising this runs onUpgrade, which drops DIARY and its data.
	 */
	private static final int DATABASE_VERSION = 3;
	
	public static final String SQL_TABLE_DIARY =  "DIARY";
	
	public static final String SQL_COL_ID = "ID";
	public static final String SQL_COL_HOURS_OF_SLEEP = "HoursOfSleep";
	public static final String SQL_COL_ANXIETY = "Anxiety";
	public static final String SQL_COL_ANGER_IRRITABILITY = "AngerIrritability";
	public static final String SQL_COL_DEPRESSION = "Depression";
	public static final String SQL_COL_MANIC = "Manic";
	public static final String SQL_COL_NOTES_HAPPY = "HappyNotes";
	public static final String SQL_COL_NOTES_SAD = "SadNotes";
	public static final String SQL_COL_NOTES_STRESSED = "Stressed_Notes";
	public static final String SQL_COL_DATE = "cDate";
	public static final String SQL_COL_NOTES_MEDICATION = "Medication_Notes";
	
	public static final String SQL_TABLE_PERSONAL =  "Personal";
	
	public static final String SQL_COL_PERSONAL_NAME = "Name";
	public static final String SQL_COL_PERSONAL_AGE = "Age";
	public static final String SQL_COL_PERSONAL_RELATIONSHIP = "Relationship";
	public static final String SQL_COL_PERSONAL_PROFESSION = "Profession";
	public static final String SQL_COL_PERSONAL_WEIGHT = "Weight";
	public static final String SQL_COL_PERSONAL_HEIGHT = "Height";
	public static final String SQL_COL_PERSONAL_LIVING_CONDITION = "LivingCondition";
	public static final String SQL_COL_PERSONAL_COUNTRY = "Country";
	
	public static final String SQL_UPGRADE_MESSAGE1 = "Upgrading database from version";
	public static final String SQL_UPGRADE_MESSAGE2 = "to";
	public static final String SQL_UPGRADE_MESSAGE3 = "which will destroy all old data";
	
	/**
	 * ID plus fifteen columns give sixteen in all. The CSV export reads exactly indexes 0 to 15,
	 * so adding a column means extending that array.
	 */
	private static final String SQL_DATABASE_TABLE_DIARY_CREATE =
			"create table if not exists DIARY (ID integer primary key autoincrement, "
					+ "HoursOfSleep int not null, "
					+ "Anxiety int not null, "
					+ "AngerIrritability int not null, "
					+ "Depression int not null, "
					+ "Manic int not null, "
					+ "HappyNotes VARCHAR, "
					+ "SadNotes VARCHAR, "
					+ "Stressed_Notes VARCHAR, "
					+ "DATETIME DATE DEFAULT (datetime('now','localtime')),"
					+ "Medication_Notes VARCHAR, "
					+ "Extra1 VARCHAR, Extra2 VARCHAR, Extra3 VARCHAR, Extra4 VARCHAR, Extra5 VARCHAR)";
	
	private static final String SQL_DATABASE_TABLE_PERSONAL_CREATE =
			"create table if not exists Personal (ID integer primary key autoincrement, "
					+ "Name VARCHAR, "
					+ "Age int not null, "
					+ "Relationship int not null, "
					+ "Profession VARCHAR, "
					+ "Weight int not null, "
					+ "Height int not null, "
					+ "LivingCondition int not null, "
					+ "Country VARCHAR, "
					+ "DATETIME DATE DEFAULT (datetime('now','localtime')));";
	
	private final Context context; 
	
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	
	public DBAdapter(Context ctx) 
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
		
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		DatabaseHelper(Context context) 
		{
			// The helper opens or creates the file and calls onCreate or onUpgrade as the stored
			// version requires.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// "if not exists" lets onUpgrade call this again while Personal is still present.
			try {
				db.execSQL(SQL_DATABASE_TABLE_DIARY_CREATE);
				db.execSQL(SQL_DATABASE_TABLE_PERSONAL_CREATE);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Log.w(TAG, SQL_UPGRADE_MESSAGE1 + " " + oldVersion 
					+ " " + SQL_UPGRADE_MESSAGE2 + " " 
					+ newVersion + ", " + SQL_UPGRADE_MESSAGE3);

			// Only DIARY is dropped, so Personal rows survive an upgrade and the recreate skips
			// that table.
			db.execSQL("DROP TABLE IF EXISTS DIARY");
			onCreate(db);
	
		}
	}
	
	public DBAdapter open() throws SQLException 
	{
		// Sets db for every other method. Calling a query before this fails on a null db.
		db = DBHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Closing the helper also closes db. open() must be called again before further use.
	 */
	public void close() 
	{
		DBHelper.close();
	}
	
	// insert a diary record into the database
	public long insertRecord(float HoursOfSleep, int Anxiety, int AngerIrritability, int Depression, int Manic, String HappyNotes, String SadNotes, String StressedNotes, String MedicationNotes, String Extra1, String Extra2)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(SQL_COL_HOURS_OF_SLEEP, HoursOfSleep);
		initialValues.put(SQL_COL_ANXIETY, Anxiety);
		initialValues.put(SQL_COL_ANGER_IRRITABILITY, AngerIrritability);
		initialValues.put(SQL_COL_DEPRESSION, Depression);
		initialValues.put(SQL_COL_MANIC, Manic);
		initialValues.put(SQL_COL_NOTES_HAPPY, HappyNotes);
		initialValues.put(SQL_COL_NOTES_SAD, SadNotes);
		initialValues.put(SQL_COL_NOTES_STRESSED, StressedNotes);
		initialValues.put(SQL_COL_NOTES_MEDICATION, MedicationNotes);
		initialValues.put("Extra1", Extra1);
		initialValues.put("Extra2", Extra2);
		return db.insert(SQL_TABLE_DIARY, null, initialValues);
		
	}
	
	/**
	 * Same as insertRecord except that DATETIME is set explicitly, which keeps the original entry
	 * time when importing.
	 */
	public long insertRecord2(float HoursOfSleep, int Anxiety, int AngerIrritability, int Depression, int Manic, String HappyNotes, String SadNotes, String StressedNotes, String MedicationNotes, String DateTime, String Extra1, String Extra2)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(SQL_COL_HOURS_OF_SLEEP, HoursOfSleep);
		initialValues.put(SQL_COL_ANXIETY, Anxiety);
		initialValues.put(SQL_COL_ANGER_IRRITABILITY, AngerIrritability);
		initialValues.put(SQL_COL_DEPRESSION, Depression);
		initialValues.put(SQL_COL_MANIC, Manic);
		initialValues.put(SQL_COL_NOTES_HAPPY, HappyNotes);
		initialValues.put(SQL_COL_NOTES_SAD, SadNotes);
		initialValues.put(SQL_COL_NOTES_STRESSED, StressedNotes);
		initialValues.put(SQL_COL_NOTES_MEDICATION, MedicationNotes);
		initialValues.put("Extra1", Extra1);
		initialValues.put("Extra2", Extra2);
		// Must use the same "YYYY-MM-DD ..." text form as the default, or the prefix queries will
		// not find the row.
		initialValues.put("DATETIME", DateTime);
		return db.insert(SQL_TABLE_DIARY, null, initialValues);
		
	}

	

	// insert personal data into the database
	public long insertRecordPersonal(String Name,
									 int Age, 
									 int Relationship, 
									 String Profession, 
									 int Weight, 
									 int Height, 
									 int LivingCondition, 
									 String Country)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(SQL_COL_PERSONAL_NAME, Name);
		initialValues.put(SQL_COL_PERSONAL_AGE, Age);
		initialValues.put(SQL_COL_PERSONAL_RELATIONSHIP, Relationship);
		initialValues.put(SQL_COL_PERSONAL_PROFESSION, Profession);
		initialValues.put(SQL_COL_PERSONAL_WEIGHT, Weight);
		initialValues.put(SQL_COL_PERSONAL_HEIGHT, Height);
		initialValues.put(SQL_COL_PERSONAL_LIVING_CONDITION, LivingCondition);
		initialValues.put(SQL_COL_PERSONAL_COUNTRY, Country);
		
		return db.insert(SQL_TABLE_PERSONAL, null, initialValues);
		
	}
	
	public Cursor getRecordPersonal(long ID) throws SQLException 
	{
		// The first argument true makes it a DISTINCT query. The caller must close the returned
		// cursor.
		Cursor mCursor =
				db.query(true, SQL_TABLE_PERSONAL, new String[] {SQL_COL_ID,
						SQL_COL_PERSONAL_NAME, 
	    				SQL_COL_PERSONAL_AGE, 
	    				SQL_COL_PERSONAL_RELATIONSHIP,
	    				SQL_COL_PERSONAL_PROFESSION,
	    				SQL_COL_PERSONAL_WEIGHT,
	    				SQL_COL_PERSONAL_HEIGHT,
	    				SQL_COL_PERSONAL_LIVING_CONDITION,
	    				SQL_COL_PERSONAL_COUNTRY,
	    				"DATETIME"},
	    				SQL_COL_ID + "=" + ID, null,
						null, null, null, null);
		// The cursor is placed on the first row. With no matching ID, moveToFirst returns false
		// and the cursor is empty.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// delete a particular diary record
	public boolean deleteContact(long rowId) 
	{
		// True when at least one row with that ID was removed.
		return db.delete(SQL_TABLE_DIARY, SQL_COL_ID + 
				"=" + rowId, null) > 0;
	}
	
	// retrieves all the diary records
	public Cursor getAllRecords() 
	{
		// Leaves out medication notes and the Extra columns. The cursor is not moved, so callers
		// start with moveToNext.
		return db.query(SQL_TABLE_DIARY, new String[] {SQL_COL_ID,
	    		SQL_COL_HOURS_OF_SLEEP, 
	    		SQL_COL_ANXIETY, 
	    		SQL_COL_ANGER_IRRITABILITY,
	    		SQL_COL_DEPRESSION,
	    		SQL_COL_MANIC,
	    		SQL_COL_NOTES_HAPPY,
	    		SQL_COL_NOTES_SAD,
	    		SQL_COL_NOTES_STRESSED,
	    		"DATETIME"}, 
	    		null, 
	    		null, 
	    		null, 
	    		null, 
	    		null, 
	    		null);
	}

	public Cursor getRecord(long rowId) throws SQLException 
	{

		Cursor mCursor =
			db.query(true, SQL_TABLE_DIARY, new String[] {SQL_COL_ID,
    				SQL_COL_HOURS_OF_SLEEP, 
    				SQL_COL_ANXIETY, 
    				SQL_COL_ANGER_IRRITABILITY,
    				SQL_COL_DEPRESSION,
    				SQL_COL_MANIC,
    				SQL_COL_NOTES_HAPPY,
    				SQL_COL_NOTES_SAD,
    				SQL_COL_NOTES_STRESSED,
    				"DATETIME"},
    				SQL_COL_ID + "=" + rowId, null,
    				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}	
	
	/**
	 * Example: passing "YYYY-MM" selects a whole month, and a full "YYYY-MM-DD" selects one day.
	 * Any % or _ in date also acts as a LIKE wildcard.
	 */
	public Cursor getRecordSelect(String date) throws SQLException 
	{
		Cursor mCursor;
	    mCursor = db.rawQuery("SELECT * FROM DIARY where DATETIME LIKE ?", new String[] {date + "%"} );
	   	if (mCursor != null) {
	   		mCursor.moveToFirst();
	   	}
		return mCursor;
	}
  
	public Cursor getRecordSelectEntriesPerMonth(String date) throws SQLException  
	{
		Cursor mCursor;
	 	// Every row has its own ID, so DISTINCT over * returns the same rows as getRecordSelect.
	 	mCursor = db.rawQuery("SELECT DISTINCT * FROM DIARY where DATETIME LIKE ?", new String[] {date + "%"} );
	  	if (mCursor != null) {
	  		mCursor.moveToFirst();
	  	}
		return mCursor;
	}

	public Cursor deleteRecord(String date) throws SQLException 
	{
		Cursor mCursor;
	   	// rawQuery only prepares the DELETE. The moveToFirst below makes the cursor run it, so
	   	// that call must stay.
	   	mCursor = db.rawQuery("DELETE FROM DIARY where DATETIME LIKE ?", new String[] {date + "%"} );
	   	if (mCursor != null) {
	   		mCursor.moveToFirst();
	   	}
		return mCursor;
	}

	public Cursor deleteRecordat() throws SQLException 
	{
		Cursor mCursor;
	   	// Removes only rows whose DATETIME text begins with "@".
	   	mCursor = db.rawQuery("DELETE FROM DIARY where DATETIME LIKE '@%'", null );
	   	if (mCursor != null) {
	   		mCursor.moveToFirst();
	   	}
		return mCursor;
	}
	
	// update a diary record
	public boolean updateRecord(long rowId, int HoursOfSleep, int Anxiety, int AngerIrritability, int Depression, int Manic, String HappyNotes, String SadNotes, String StressedNotes) 
	{
		// Only these eight columns change. DATETIME, medication notes and the Extra columns keep
		// their values.
		ContentValues args = new ContentValues();
  	
		args.put(SQL_COL_HOURS_OF_SLEEP, HoursOfSleep);
		args.put(SQL_COL_ANXIETY, Anxiety);
		args.put(SQL_COL_ANGER_IRRITABILITY, AngerIrritability);
		args.put(SQL_COL_DEPRESSION, Depression);
		args.put(SQL_COL_MANIC, Manic);
		args.put(SQL_COL_NOTES_HAPPY, HappyNotes);
		args.put(SQL_COL_NOTES_SAD, SadNotes);
		args.put(SQL_COL_NOTES_STRESSED, StressedNotes);
		
		// True when a row with that ID was found.
		return db.update(SQL_TABLE_DIARY, args, SQL_COL_ID + "=" + rowId, null) > 0;
	}
	

	/**
	 * Returns true only when a file was found and every data row was inserted. A bad number or a
	 * short row stops the import, but rows already inserted stay.
	 */
	public boolean fReadCsvToSql() throws SQLException 
	{
		boolean fRet = false;
		
		try {

			String csvString = "";
			if (new File(Environment.getExternalStorageDirectory()+ "/FMTDATA.csv").exists()) {
				csvString = Environment.getExternalStorageDirectory().toString()+ "/FMTDATA.csv";
			}
			
			// Checked second, so a copy in Download wins when both exist.
			if (new File(Environment.getExternalStorageDirectory()+ "/Download/FMTDATA.csv").exists()) {
				csvString = Environment.getExternalStorageDirectory().toString()+ "/Download/FMTDATA.csv";
			}
			
			// Still empty when neither file exists; any real path is far longer than 2.
			if (csvString.length() > 2) {
			
				FileInputStream fstr = new FileInputStream(csvString);			
	
				CSVReader reader = new CSVReader(new InputStreamReader(fstr));
		
		        String [] nextLine;
		        int i = 0;
		       
		        // the first line holds the column names
		        while ((nextLine = reader.readNext()) != null) {
	
		        	// The ID in column 0 is skipped; each imported row gets a new ID, so importing
		        	// twice duplicates entries.
		        	if (i != 0) {
			        	// Indexes follow the export layout: 9 is DATETIME and 10 is medication,
			        	// which is why they appear out of order here.
			        	insertRecord2(Float.parseFloat(nextLine[1]), 
			        			Integer.parseInt(nextLine[2]), 
			        			Integer.parseInt(nextLine[3]), 
			        			Integer.parseInt(nextLine[4]), 
			        			Integer.parseInt(nextLine[5]), 
			        			nextLine[6], 			// Happy
			        			nextLine[7], 			// Sad
			        			nextLine[8], 			// Stressed
			        			nextLine[10], 			// Medication
			        			nextLine[9], 			// Date of the entry
			        			nextLine[11], 			// Extra1
			        			nextLine[12]); 			// Extra2
	
					}
					i++;
				}
				reader.close();
		        
				fRet = true;
			}

		} catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		return fRet;
		
	}
	
	/**
	 * Overwrites FMTDATA.csv in the external storage root, writing column names first and then
	 * every DIARY row as text. Errors are logged, not thrown.
	 */
	public void fDumptSqlToCsv() throws SQLException
	{
		   final String fileName = "FMTDATA.csv";
		   // File path
		   File folder = new File(Environment.getExternalStorageDirectory() + "/");
		   if (!folder.exists()) {
			    folder.mkdirs();
		   }
		   File file = new File(folder, fileName);
		   try
		   {
		      file.createNewFile();
		      CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
		      // SELECT * returns columns in table order, which the import indexes depend on.
		      Cursor curCSV = db.rawQuery("SELECT * FROM DIARY",null);
		      csvWrite.writeNext(curCSV.getColumnNames()); 
		      while(curCSV.moveToNext())
		      {
		    	  //Which column you want to export
		    	  String arrStr[] ={curCSV.getString(0),
		    			  			curCSV.getString(1),
		    			  			curCSV.getString(2),
		    			  			curCSV.getString(3),
		    			  			curCSV.getString(4),
		    			  			curCSV.getString(5),
		    			  			curCSV.getString(6),
		    			  			curCSV.getString(7),
		    			  			curCSV.getString(8),
		    			  			curCSV.getString(9),
		    			  			curCSV.getString(10),
		    			  			curCSV.getString(11),
		    			  			curCSV.getString(12),
		    			  			curCSV.getString(13),
		    			  			curCSV.getString(14),
		    			  			curCSV.getString(15)};
		    	  
		    	  csvWrite.writeNext(arrStr);
		      }
		      csvWrite.close();
		      curCSV.close();
		   }
		   catch(SQLException sqlEx)
		   {
		      Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
		   }
		   catch(IOException e)
		   {
		      Log.e("MainActivity", e.getMessage(), e);
		   }
	}
}
