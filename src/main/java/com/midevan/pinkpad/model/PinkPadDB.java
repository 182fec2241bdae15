/*
 * Provides static access to one SQLite database holding journals, periods, preferences, symptoms,
 * symptom types and notifications, and maps rows to model objects and back. Every method reaches
 * the data through getDB. getDB opens the shared static connection lazily through DatabaseHelper
 * and keeps a context that later calls and the DateUtils conversions reuse. The helper never
 * builds tables. The schema comes from initAndMigrateToLatestSchema, which runs a bundled script
 * once and records it in schema_migrations, so that must happen before the table accessors are
 * used on a new database. Dates are stored as longs from DateUtils.toUtc and read back through
 * DateUtils.fromUtc, and recalculatePeriods rebuilds the periods table from journal flow entries.
 */
package com.midevan.pinkpad.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.util.DateUtils;
import com.midevan.pinkpad.util.TranslationUtils;
import com.midevan.pinkpad.util.ViewUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Most members are static; the few instance methods still read the static connection and context,
 * so an instance carries no state of its own.
 */
public class PinkPadDB  {

	/** TAG for logging */
	private static final String TAG = "PinkPadDB";

    /**
     * The shared connection. DatabaseHelper.open sets it and DatabaseHelper.close resets it to
     * null, and a null value makes the next getDB open it again.
     */
    private static SQLiteDatabase db = null;
    /**
     * Context used by every method that takes none. It holds the first non-null caller context,
     * but the DatabaseHelper constructor replaces it with whatever context the helper is built
     * with.
     */
    private static Context context = null;

    private static final String JOURNAL_TABLE = "journals";
    private static final String PERIODS_TABLE = "periods";
    private static final String PREFERENCES_TABLE = "preferences";
    private static final String SYMPTOMS_TABLE = "symptoms";
    private static final String SYMPTOMS_TYPE_TABLE = "symptom_types";
    private static final String NOTIFICATION_TABLE = "notifications";

    /**
     * Helper that owns the connection, kept so reopenDB and closeDB can close it.
     */
    private static DatabaseHelper dbHelper = null;
	public static final String DB_NAME = "pinkpad";
	/**
	 * Primary key column name that the update and delete methods match rows on.
	 */
	static final String KEY_ID = "id";

	/**
	 * Returns the shared connection, opening it on first use or after a close. If opening throws,
	 * the error is only logged and null is returned, so callers that chain a query on the result
	 * will fail there.
	 */
	public static SQLiteDatabase getDB(Context callerContext) {
		// save the first non-null context
		if(context == null && callerContext != null) {
			context = callerContext;
		}
		// The import has to run before the helper opens, because opening creates the database file
		// and the import only copies when no file exists yet.
		if(db == null) {
			// paid version: copy the free version's database if we don't have one yet
			if(!ViewUtils.fromFreeApp) { importDatabaseFromFreeVersion(context); }
            try {
                // open assigns the static db as a side effect. Note that this uses the saved
                // static context, not callerContext, once one has been saved.
                dbHelper = new DatabaseHelper(context).open();
            }
            catch(Exception e) {
            	GlobalConfig.printLoge("DBManager.getDB","Unable to open db with DBManager's context.  Trying with the last saved activity context...", e);
            }
		}
	     return db;
	}

    /**
     * Closing sets db to null, so the following getDB builds a new helper and connection. The
     * argument is only used when no context has been saved yet.
     */
    public static void reopenDB(Context context) {
        if (dbHelper != null) dbHelper.close();
        getDB(context);
    }

    /**
     * The context argument is not used; after this call db is null and the next getDB reopens it.
     */
    public static void closeDB(Context context) {
        if (dbHelper != null) dbHelper.close();
    }

    /**
     * Runs the bundled pinkpad.sql script only when no "InitDB" marker row exists. On a new
     * database the schema_migrations lookup throws, hasMigration reports false, and the script
     * runs. markHasMigration needs that table to exist afterwards, or its insert fails, is logged,
     * and the script runs again on the next call.
     */
    public static void initAndMigrateToLatestSchema(Context appContext) {
        if(!hasMigration(appContext,"InitDB")) {
            try {
            	// execSQLFromFile swallows failures line by line, so the marker is written even if
            	// some statements failed. Only a failure to open the asset skips the marker and
            	// the unit change.
            	execSQLFromFile(appContext.getAssets().open("pinkpad.sql"));
                markHasMigration("InitDB");
                // German phones get metric units
                String language = Locale.getDefault().getDisplayLanguage();
                // getDisplayLanguage names the language in the default locale, so a German default
                // locale yields "Deutsch". Only the preferences row with id 1 is switched to
                // kilograms and Celsius.
                if(language != null && language.equals("Deutsch")) {
                	getDB(context).execSQL("update preferences set weightUnits = 'Kg', tempUnits = 'C' where id = 1;");
                }
            } catch (Exception e) {
                GlobalConfig.printLoge("DBManager.migrateToLatestSchema", "Failure while running migration:InitDB",e);
            }
        }
    }

    /**
     * Reports whether a marker row exists for the named migration. An SQLiteException, such as one
     * from a missing schema_migrations table, yields false, while other exceptions propagate. The
     * name is placed inside quotes in the SQL, so it must not contain a quote itself.
     */
    private static boolean hasMigration(Context appContext, String migration) {
        boolean hasMig = false;
        Cursor c = null;
        try {
            String sql = "select * from schema_migrations where version = '"+migration+"'";
            c = getDB(appContext).rawQuery(sql, null);
            if(c.getCount() > 0) { hasMig = true; }
            c.close();
        }
        catch (SQLiteException e) { // just catching SQLiteException
		}
        finally {
            try { if(c != null) c.close(); } catch (Exception e) {}
        }
        return hasMig;
    }

    /**
     * Records a migration marker. Failures are only logged, so callers cannot tell whether the
     * marker was saved.
     */
    private static void markHasMigration(String migration) {
        try {
            String sql = "insert into schema_migrations (version) values ('"+migration+"');";
            getDB(context).execSQL(sql);
        }
        catch(Exception e) {
        	GlobalConfig.printLoge("markHasMigration",e.getMessage(),e);
        }
    }

    /**
     * Executes a SQL stream one line at a time, so each statement in the script must sit on a
     * single line; a statement spread over several lines would be sent in fragments. A failing
     * line is logged and skipped, and the later lines still run.
     */
    private static void execSQLFromFile(InputStream fstream) {
    	try{
    		DataInputStream in = new DataInputStream(fstream);
    		BufferedReader br = new BufferedReader(new InputStreamReader(in));
    		String strLine = null;
    		//Read File Line By Line
    		while ((strLine = br.readLine()) != null)   {
    			try {
    				PinkPadDB.getDB(context).execSQL(strLine);
    			}
    			catch(Exception e) {
    				GlobalConfig.printLoge("DBManager,execSQLFromFile",e.getMessage(),e);
    			}
    		}
    		in.close();
    	}
    	catch(Exception e) {
    		GlobalConfig.printLoge("DBManager.execSQLFromFile","Error executing SQL",e);
    	}
    }

	/**
	 * Copies the database file of another installed package into this app's database path, but
	 * only when this app has no database file yet. For example, a 5000-byte source is copied in
	 * reads of 2048, 2048 and 904 bytes. If the other package is not installed,
	 * createPackageContext throws; the exception is caught and logged at info level and nothing is
	 * created.
	 */
	public static void importDatabaseFromFreeVersion(Context proContext) {
		try {
			 File myDbFile = proContext.getDatabasePath("pinkpad");
		    if(!myDbFile.exists()) {
			    Context freeVersionContext = proContext.createPackageContext("com.midevan.pinkpadfree", Context.CONTEXT_INCLUDE_CODE);
			    File freeVersionDatabaseFile = freeVersionContext.getDatabasePath("pinkpad");
			    if(freeVersionDatabaseFile.exists()){
			    	InputStream input = new FileInputStream(freeVersionDatabaseFile);
			    	// The parent directory must exist before createNewFile and FileOutputStream
			    	// can write. mkdirs creates it when it is missing, and if neither check
			    	// succeeds the input is closed and nothing is copied.
			    	File dbDir = new File(myDbFile.getParent());
			    	if(dbDir.isDirectory() || dbDir.mkdirs()) {
				    	myDbFile.createNewFile();
				    	OutputStream output = new FileOutputStream(myDbFile);
				    	// Transfer bytes from the input file to the output file
				    	byte[] buffer = new byte[2048];
				    	int length;
				    	// read returns -1 at the end of the stream, which ends the loop along with
				    	// any other non-positive count.
				    	while( (length = input.read(buffer)) > 0){
				    	    output.write(buffer, 0, length);
				    	}
				    	// Close the streams
				    	input.close();
				    	output.close();
			    	}
			    	else  {
			    		 input.close();
			    	}
			    }
		    }
		}
		catch(Exception e) {
			Log.i(TAG, "Could not copy database from free version "+e.getMessage());
		}
	}


	/**
	 * Insert a new row into the journal table
	 *
	 * @param initialValues
	 * @return rowId or -1 if failed
	 */
	public static long insertJournalData(ContentValues initialValues) {
		return getDB(context).insert(JOURNAL_TABLE, null, initialValues);
	}

	/**
	 * Instance method that returns a raw cursor the caller must close. The date is compared as
	 * quoted text, unlike the numeric comparisons used elsewhere.
	 */
	public Cursor getJournalData(String selectedDate) {
		return getDB(context).query(JOURNAL_TABLE, null, "journalDate = '"+selectedDate+"'", null, null, null, null);
	}

	/**
	 * Loads the journal for a day by matching journalDate exactly against the converted long, so
	 * the date must convert to the same value that was used when the row was saved. Returns null
	 * when no row matches, the first row when several match, and an empty Journal if the query
	 * throws before any assignment.
	 */
	public static Journal loadJournalForDate(Date date) {
	    Cursor journalCursor = null;
        Journal journal = new Journal();

        try {
        	// The long is concatenated without quotes so that SQLite compares it as a number
        	// against the stored value.
        	String formattedDate = (DateUtils.toUtc(context, date.getTime())) + "";
            journalCursor = getDB(context).rawQuery("select * from journals where journalDate = " + formattedDate, null);
            if (journalCursor.getCount() > 0) {
                journalCursor.moveToFirst();
                journal = loadJournalFromCursor(journalCursor);
            } else {
                journal = null;
            }
        } catch(Exception e) {
            GlobalConfig.printLoge("PinkPadDB.getJournalForDate","Error getting journal", e);
        } finally {
	        try { if (journalCursor != null) journalCursor.close(); } catch(Exception e) {}
        }
        return journal;
    }

    /**
     * Maps the current cursor row to a Journal. The cursor must already be positioned on a row and
     * must contain every column read here. Flags stored as 1 read as true; any other value reads
     * as false.
     */
    protected static Journal loadJournalFromCursor(Cursor journalData) {
        Journal journal = new Journal();
        journal.setId(journalData.getInt(journalData.getColumnIndex(KEY_ID)));
        journal.setAccountId(journalData.getInt(journalData.getColumnIndex("accountId")));
        journal.setJournalDate(new Date(DateUtils.fromUtc(context, journalData.getLong(journalData.getColumnIndex("journalDate")))));
        journal.setWeight(journalData.getFloat(journalData.getColumnIndex("weight")));
        journal.setWeightUnits(journalData.getString(journalData.getColumnIndex("weightUnits")));
        journal.setBbt(journalData.getFloat(journalData.getColumnIndex("bbt")));
        journal.setBbtUnits(journalData.getString(journalData.getColumnIndex("bbtUnits")));
        journal.setMood(journalData.getString(journalData.getColumnIndex("mood")));
        journal.setSpotting(journalData.getInt(journalData.getColumnIndex("spotting")) == 1 ? true : false);
        journal.setAmorous(journalData.getInt(journalData.getColumnIndex("amorous")) == 1 ? true : false);
        journal.setTookPill(journalData.getInt(journalData.getColumnIndex("tookPill")) == 1 ? true : false);
        journal.setFlow(journalData.getString(journalData.getColumnIndex("flow")));
        journal.setNotes(journalData.getString(journalData.getColumnIndex("notes")));
        journal.setNumSymptoms(journalData.getInt(journalData.getColumnIndex("numSymptoms")));
        journal.setNumMoods(journalData.getInt(journalData.getColumnIndex("numMoods")));
        journal.setOvulated(journalData.getInt(journalData.getColumnIndex("ovulated")) == 1 ? true : false);
        journal.setCervicalMucus(journalData.getInt(journalData.getColumnIndex("cervicalMucus")));
        journal.setCervicalPosition(journalData.getInt(journalData.getColumnIndex("cervicalPosition")));
        journal.setCervicalFirmness(journalData.getInt(journalData.getColumnIndex("cervicalFirmness")));
        journal.setCervicalOpening(journalData.getInt(journalData.getColumnIndex("cervicalOpening")));
        journal.setOvulationKit(journalData.getInt(journalData.getColumnIndex("ovulationKit")));
        journal.setFertilityKit(journalData.getInt(journalData.getColumnIndex("fertilityKit")));
        journal.setFerning(journalData.getInt(journalData.getColumnIndex("ferning")));

        return journal;
    }



	/**
	 * Matches the id as quoted text and returns true when at least one row changed.
	 */
	public static boolean updateJournalData(ContentValues values, String rowId) {
        return getDB(context).update(JOURNAL_TABLE, values, KEY_ID + "= '" + rowId + "'", null) > 0;
    }

	/**
	 * Saves a Journal: it updates the row by id when the id is positive, and otherwise inserts a
	 * new row and writes its id back onto the object. Boolean fields go into ContentValues as
	 * Booleans, which Android stores as 1 or 0 and which loadJournalFromCursor reads back with ==
	 * 1.
	 */
	public static void insertOrUpdateJournal(Context context, Journal journal) {
		ContentValues journalValues = new ContentValues();
		journalValues.put("accountId", journal.getAccountId());
		journalValues.put("journalDate", DateUtils.toUtc(context, journal.getJournalDate().getTime()));
		journalValues.put("weight", journal.getWeight());
		journalValues.put("weightUnits", journal.getWeightUnits());
		journalValues.put("bbt", journal.getBbt());
		journalValues.put("bbtUnits", journal.getBbtUnits());
		journalValues.put("mood", journal.getMood());
		journalValues.put("spotting", journal.isSpotting());
		journalValues.put("amorous", journal.isAmorous());
		journalValues.put("tookPill", journal.isTookPill());
		journalValues.put("flow", journal.getFlow());
		journalValues.put("notes", journal.getNotes());
		journalValues.put("ovulated", journal.isOvulated());
		journalValues.put("cervicalFirmness", journal.getCervicalFirmness());
		journalValues.put("cervicalMucus", journal.getCervicalMucus());
		journalValues.put("cervicalOpening", journal.getCervicalOpening());
		journalValues.put("cervicalPosition", journal.getCervicalPosition());
		journalValues.put("numMoods", journal.getNumMoods());
		journalValues.put("numSymptoms", journal.getNumSymptoms());
		journalValues.put("ovulationKit", journal.getOvulationKit());
		journalValues.put("fertilityKit", journal.getFertilityKit());
		journalValues.put("ferning", journal.getFerning());

		// A zero or negative id marks a journal that has not been saved yet.
		if(journal.getId() > 0) {
			getDB(context).update(JOURNAL_TABLE, journalValues, KEY_ID + "= '" + journal.getId() + "'", null);
		}
		else {
			getDB(context).insert(JOURNAL_TABLE, null, journalValues);

			// reload the saved row by date to get its id
			Journal savedJournal = loadJournalForDate(journal.getJournalDate());
			journal.setId(savedJournal.getId());
		}
	}

	/**
	 * Returns a cursor of rows with nonzero weight, oldest first; the caller owns and closes it.
	 */
	public static Cursor getWeightData() {

		return getDB(context).query(JOURNAL_TABLE, new String[] {"weight", "weightUnits", "journalDate"}, "weight != '0'",
				null, null, null, "journalDate ASC");
	}

	/**
	 * Same as getWeightData, but for basal body temperature values and their units.
	 */
	public static Cursor getBbtData() {

		return getDB(context).query(JOURNAL_TABLE, new String[] {"bbt", "bbtUnits", "journalDate"}, "bbt != '0'",
				null, null, null, "journalDate ASC");
	}

	/**
	 * Instance method that compares text bounds built from the month argument. For example, "03"
	 * gives '03-01-2010' to '03-31-2010', matched with BETWEEN.
	 */
	public Cursor getMonthlyData(String month) {
		String COL_DATE = "journalDate";
		String selectedMonthFirstDay = month + "-01" + "-2010";
		String selectedMonthLastDay = month + "-31" + "-2010";

		return getDB(context).query(JOURNAL_TABLE, null,
				COL_DATE + " between '" + selectedMonthFirstDay +
				"' and '" + selectedMonthLastDay + "'", null, null, null, COL_DATE + " ASC");
	}

    /**
     * Returns journals whose date lies between the two converted bounds, both inclusive. There is
     * no ORDER BY, so the order is SQLite's. On an error the rows read so far are returned.
     */
    public static List<Journal> getJournalsBetweenDates(Date startDate, Date endDate) {
        List<Journal> journals = new ArrayList<Journal>();
		Cursor c = null;
		try {
			String sql = "select * from journals where journalDate >= " + DateUtils.toUtc(context, startDate.getTime()) + " and journalDate <= " + DateUtils.toUtc(context, endDate.getTime());
			c = getDB(context).rawQuery(sql, null);
			while (c.moveToNext()) {
				Journal journal = loadJournalFromCursor(c);
				journals.add(journal);
			}
			c.close();
			// Setting the cursor to null tells the finally block that it is already closed.
			c = null;
		}
		catch(Exception e) {
			GlobalConfig.printLoge("PinkPadDB.getJournalsBetweenDates", e.getMessage());
		} finally {
			if(c != null) try { c.close(); } catch(Exception e) {}
		}
		return journals;
    }

	/**
	 * Returns all journals, newest first, leaving out those whose hasContent is false. The list is
	 * never null.
	 */
	public static List<Journal> getAllJournals() {
		List<Journal> journals = new ArrayList<Journal>();
		Cursor c = null;
		try {
			String sql = "select * from journals order by journalDate DESC";
			c = getDB(context).rawQuery(sql, null);
			while (c.moveToNext()) {
				Journal journal = loadJournalFromCursor(c);
				if(journal.hasContent())
					journals.add(journal);
			}
			c.close();
			c = null;
		}
		catch(Exception e) {
			GlobalConfig.printLoge("PinkPadDB.getAllJournals", e.getMessage());
		} finally {
			if(c != null) try { c.close(); } catch(Exception e) {}
		}
		return journals;
	}

	/**
	 * Retrieve all the values from the preferences table
	 */
	public static Cursor getPreferencesData(String[] whichData) {

        // A null whichData selects all columns. The caller owns the returned cursor.
        return (whichData != null ?
                getDB(context).query(PREFERENCES_TABLE, whichData, null, null, null, null, null) :
                getDB(context).query(PREFERENCES_TABLE, null, null, null, null, null, null));

    }

    /**
     * Reads the first preferences row into a Preferences object. It returns the defaults of a new
     * Preferences when the table is empty, or a partly filled object if a read fails part way. The
     * context parameter hides the static field and is only passed to getDB and DateUtils.fromUtc.
     */
    public static Preferences getPreferences(Context context) {
        Cursor c = null;
        Preferences preferences = new Preferences();
        try {
            c = getDB(context).rawQuery("select * from " + PREFERENCES_TABLE, null);

            if(c.getCount() > 0) {
                c.moveToFirst();
                preferences.setAccountId(c.getInt(c.getColumnIndex("accountId")));
                preferences.setRequirePassword(c.getInt(c.getColumnIndex("requirePassword")) == 1 ? true: false);
                preferences.setPassword(c.getString(c.getColumnIndex("password")));
                preferences.setUseAverages(c.getInt(c.getColumnIndex("useAverages")) == 1 ? true : false);
                preferences.setLutealPhaseLength(c.getInt(c.getColumnIndex("lutealPhaseLength")));
                preferences.setPeriodLength(c.getInt(c.getColumnIndex("periodLength")));
                preferences.setCycleLength(c.getInt(c.getColumnIndex("cycleLength")));
                preferences.setIgnoreCycleLength(c.getInt(c.getColumnIndex("ignoreCycleLength")));
                preferences.setIgnoreCycleLengthBelow(c.getInt(c.getColumnIndex("ignoreCycleLengthBelow")));
                preferences.setPeriodsToAverage(c.getInt(c.getColumnIndex("periodsToAverage")));
                preferences.setWeightUnits(c.getString(c.getColumnIndex("weightUnits")));
                preferences.setTempUnits(c.getString(c.getColumnIndex("tempUnits")));
                preferences.setPeriodNotificationText(c.getString(c.getColumnIndex("periodNotificationText")));
                preferences.setPeriodNotification(c.getInt(c.getColumnIndex("periodNotification")) == 1 ? true : false);
                preferences.setFertilityNotificationText(c.getString(c.getColumnIndex("fertilityNotificationText")));
                preferences.setFertilityNotification(c.getInt(c.getColumnIndex("fertilityNotification")) == 1 ? true : false);
                preferences.setPregnant(c.getInt(c.getColumnIndex("pregnant")) == 1 ? true : false);
                // The due date is stored as a converted long, like journal dates.
                preferences.setDueDate(new Date(DateUtils.fromUtc(context, c.getLong(c.getColumnIndex("dueDate")))));
                preferences.setTheme(c.getString(c.getColumnIndex("theme")));
                preferences.setPageAnimationEnabled(c.getInt(c.getColumnIndex("isPageAnimationEnabled")) == 1 ? true : false);
                preferences.setAudioEnabled(c.getInt(c.getColumnIndex("isAudioEnabled")) == 1 ? true : false);
                preferences.setAutoBackups(c.getInt(c.getColumnIndex("autoBackups")) == 1 ? true : false);
                preferences.setApplicationDataName(c.getString(c.getColumnIndex("applicationDataName")));
                preferences.setShowFertility(c.getInt(c.getColumnIndex("showFertility")) == 1 ? true : false);
				preferences.setCommunityReverseReplies(c.getInt(c.getColumnIndex("communityReverseReplies")) == 1 ? true : false);
				preferences.setShowCalendarCycleDays(c.getInt(c.getColumnIndex("showCalendarCycleDays")) == 1 ? true : false);
                preferences.setShowCalendarMoonPhases(c.getInt(c.getColumnIndex("showCalendarMoonPhases")) == 1 ? true : false);
				preferences.setShowCalendarGenderPrediction(c.getInt(c.getColumnIndex("showCalendarGenderPrediction")) == 1 ? true : false);
                preferences.setSyncCalendarPredictedPeriodEventTitle(c.getString(c.getColumnIndex("syncCalendarPredictedPeriodEventTitle")));
                preferences.setSyncCalendarFertileDayEventTitle(c.getString(c.getColumnIndex("syncCalendarFertileDayEventTitle")));
                preferences.setIgnoreLutealsBeyond(c.getInt(c.getColumnIndex("ignoreLutealsBeyond")));
                preferences.setUuid(c.getString(c.getColumnIndex("uuid")));
            } else {
                GlobalConfig.printLoge("PinkPadDB.getPreferences","Preferences is empty");
            }

        } catch (Exception e) {
            GlobalConfig.printLoge("PinkPadDB.getPreferences", "" + e.getMessage());
        } finally {
            try { if (c!=null) c.close(); } catch (Exception e) {}
        }

        return preferences;
    }


	/**
	 * Updates the preferences row with this id and returns true when any row changed.
	 */
	public static boolean updatePreferencesData(Context context, ContentValues values, String rowId) {
        return getDB(context).update(PREFERENCES_TABLE, values, KEY_ID + "= '" + rowId + "'", null) > 0;
    }

	public static long insertPeriodData(ContentValues initialValues) {
		return getDB(context).insert(PERIODS_TABLE, null, initialValues);
	}

	/**
	 * The filter and orderBy strings go straight into the query; a null filter returns every
	 * period. The caller closes the cursor.
	 */
	public Cursor getPeriodData(String filter, String orderBy) {



		return getDB(context).query(PERIODS_TABLE, new String[] {KEY_ID, "startDate", "endDate"}, filter,
				null, null, null, orderBy);
	}

	public boolean updatePeriodData(ContentValues values, String rowId) {
		return getDB(context).update(PERIODS_TABLE, values, KEY_ID + "= '" + rowId + "'", null) > 0;
	}

    /**
     * Loads the period with the latest startDate. Returns null when the table is empty or the
     * query fails; if several periods share the latest start, the first row returned is used.
     */
    public static Period loadLastPeriod() {
        Cursor lastPeriodData = null;
		Period lastPeriod = null;
		try {
			lastPeriodData = getDB(context).rawQuery("select * from periods where startDate = (select max(startDate) from periods)", null);
			if(lastPeriodData.getCount() > 0) {
				lastPeriodData.moveToFirst();
				lastPeriod = loadPeriodFromCursor(lastPeriodData);
			}
			else {
				GlobalConfig.printLoge("PinkPadDB.getLastPeriodData","Last Period Data is empty");
			}
			lastPeriodData.close();
			lastPeriodData = null;
		}
		catch(Exception e) {
			GlobalConfig.printLoge("PinkPadDB.getLastPeriodData","Error getting last period data", e);
		}
		finally {
			if(lastPeriodData != null) try { lastPeriodData.close();} catch(Exception e) {}
		}
		return lastPeriod;
    }

	/**
	 * Gets all the periods, most recent first
	 */
    public static List<Period> loadPeriods() {
        return loadPeriods(false);
    }

	/**
	 * Reads every period ordered by start date. Errors are logged and the periods read so far are
	 * returned, so the list is never null.
	 */
	public static List<Period> loadPeriods(boolean ascending) {
		List<Period> periodList = new ArrayList<Period>();
		Cursor c = null;

		try {
			String sql;
			if (ascending) {
				sql = "select * from periods order by startDate ASC";
			} else {
				sql = "select * from periods order by startDate DESC";
			}
			c = getDB(context).rawQuery(sql, null);
			while (c.moveToNext()) {
				Period period = loadPeriodFromCursor(c);
				periodList.add(period);
			}
			c.close();
			c = null;
		}
		catch(Exception e) {
			GlobalConfig.printLoge("PinkPadDB.loadPeriods", e.getMessage());
		}
		finally {
			if(c != null) try { c.close(); } catch(Exception e) {}
		}
		return periodList;
	}

	/**
	 * Counts period rows and returns false on an empty table or on any error.
	 */
	public static boolean hasAtLeastOnePeriod() {
		int num = 0;
        Cursor countData = null;
		try {
			countData = getDB(context).rawQuery("select count(*) as numPeriods from periods", null);
			if(countData.getCount() > 0) {
				countData.moveToFirst();
				num = countData.getInt(countData.getColumnIndex("numPeriods"));
			}
			countData.close();
			countData = null;
		}
		catch(Exception e) {
			GlobalConfig.printLoge("PinkPadDB.getLastPeriodData","Error getting last period data", e);
		}
		finally {
			if(countData != null) try { countData.close();} catch(Exception e) {}
		}
		return (num > 0);
    }

    /**
     * Both the start and the end date are converted back from stored longs with fromUtc.
     */
    protected static Period loadPeriodFromCursor(Cursor periodData) {
        Period period = new Period();
        period.setId(periodData.getInt(periodData.getColumnIndex(KEY_ID)));
        period.setAccountId(periodData.getInt(periodData.getColumnIndex("accountId")));
        period.setStartDate(new Date(DateUtils.fromUtc(context, periodData.getLong(periodData.getColumnIndex("startDate")))));
        period.setEndDate(new Date(DateUtils.fromUtc(context, periodData.getLong(periodData.getColumnIndex("endDate")))));
        return period;
    }

	/**
	 * Empties the periods table; failures are only logged.
	 */
	public static void deleteAllPeriods() {
		try {
			getDB(context).execSQL("delete from periods;");
		}
		catch(Exception e) {
			GlobalConfig.printLoge("PinkPadDB.deleteAllPeriods", e.getMessage(), e);
		}
	}

	/**
	 * read flow values from journals and recreate period table
	 */
	public static void recalculatePeriods() {
        // Flags the period calendar for rebuilding before the periods are rewritten.
        GlobalConfig.shouldRecreatePeriodCalendar = true;
		// trivially wipe out all periods
		List<Period> periodArray = new ArrayList<Period>();
		// Because the delete comes first, a failure in the query below leaves the periods table
		// empty.
		deleteAllPeriods();
		Cursor c = null;
		try {
			// Only Light, Medium or Heavy flow days start or extend a period; any other flow value
			// is ignored.
			String sql = "select journalDate from journals where flow = 'Light' or flow = 'Medium' or flow = 'Heavy' order by journalDate asc";
			c = getDB(context).rawQuery(sql, null);
			// When there are no flow days, nothing is added to periodArray, so the table stays
			// empty.
			if (c != null && c.isBeforeFirst()) {
				// get the first journal date.
				c.moveToNext();
				Date journalDate = new Date(DateUtils.fromUtc(context, c.getLong(c.getColumnIndex("journalDate"))));
				Date lastJournalDate = journalDate;
				Period aPeriod = new Period();
				aPeriod.setStartDate(journalDate);
				aPeriod.setEndDate(journalDate);
				int counter = 0;
				while (c.moveToNext()) {
					counter++;
					journalDate = new Date(DateUtils.fromUtc(context, c.getLong(c.getColumnIndex("journalDate"))));
					Date yesterday = DateUtils.subtractFromDate(journalDate, 1);
					// A day that directly follows the previous flow day extends the open period;
					// any gap closes it. For example, flow on March 1, 2, 3 and 7 gives March 1–3,
					// stored when March 7 arrives, and March 7–7, added after the loop. This
					// relies on consecutive days converting to millis exactly one subtractFromDate
					// step apart.
					if (lastJournalDate.getTime() == yesterday.getTime()) {
						aPeriod.setEndDate(journalDate);
					}
					else {
						periodArray.add(aPeriod);
						aPeriod = new Period();
						aPeriod.setStartDate(journalDate);
						aPeriod.setEndDate(journalDate);
					}
					lastJournalDate = journalDate;
				}
				// The last open period is never closed inside the loop, so it is added here.
				periodArray.add(aPeriod);
			}
			c.close();
			c = null;
		}
		catch(Exception e) {
			GlobalConfig.printLoge("PinkPadDB.recalculatePeriods", e.getMessage());
		}
		finally {
			if (c != null) try { c.close();} catch(Exception e) {}
		}
		// don't bother to calc end dates as those were figured out while calculating periodArray.
		for (int i = 0; i < periodArray.size(); i++) {
			Period period = periodArray.get(i);
			ContentValues initialValues = new ContentValues();
			initialValues.put("startDate", DateUtils.toUtc(context, period.getStartDate().getTime()));
			initialValues.put("endDate", DateUtils.toUtc(context, period.getEndDate().getTime()));
			insertPeriodData(initialValues);
		}
	}

	/**
	 * Load the symptoms list
	 */
	public static ArrayList<SymptomType> getSymptomTypes(Context context, String where) {
        // Returns symptom types sorted by description regardless of case. The where text is
        // appended as a raw SQL condition, and a null or empty value selects all. Returns null
        // when no rows match.
        Cursor c = null;
		ArrayList<SymptomType> symptomsList = new ArrayList<SymptomType>();
		symptomsList.clear();

		try {
			String query = "select * from symptom_types order by UPPER(description) ASC";
			if(where != null && !where.equals("")) {
				query = "select * from symptom_types where " + where + " order by UPPER(description) ASC";
			}
			c = getDB(context).rawQuery(query, null);

			if(c.getCount() > 0) {
				while(c.moveToNext()) {
                    SymptomType symptoms = loadSymptomTypeFromCursor(c);
					symptomsList.add(symptoms);
				}
			}
			else {
				GlobalConfig.printLoge("PinkPadDB.getSymptoms","No Symptoms");
				symptomsList = null;
			}
            c.close();
            c = null;
		}
		catch(Exception e)
		{
			GlobalConfig.printLoge("PinkPadDB.getSymptoms","No Symptoms",e);
		} finally {
			// always close cursor
            try {
                if (c != null) c.close();
            } catch(Exception e) {
            }
        }
		return symptomsList;
	}

    public static List<Symptom> getSymptomsForJournalDate(Date date) {
		// Returns the category 0 rows for that exact converted date, or null when there are none.
		List<Symptom> symptomsList = new ArrayList<Symptom>();
        Cursor c = null;

        try {
			String query = "select * from symptoms where category = 0 and journalDate = " + DateUtils.toUtc(context, date.getTime());
            c = getDB(context).rawQuery(query, null);
            if(c.getCount() > 0) {
	            while( c.moveToNext()) {
					Symptom symptom = loadSymptomFromCursor(c);
					symptomsList.add(symptom);
		        }
            }
            else {
                GlobalConfig.printLoge("PinkPadDB.getSymptomsForJournalDate","No Symptoms");
                symptomsList = null;
            }

            c.close();
		    c = null;
        }
        catch(Exception e)
        {
	        GlobalConfig.printLoge("PinkPadDB.getSymptomsForJournalDate","No Symptoms",e);
        } finally {
			 if (c != null) try { c.close();} catch(Exception e) {}
		}
	    return symptomsList;
	}

    // returns the first symptom with this description on the given journal date
    public static Symptom getSymptomForJournalDateAndDescription(Date journalDate, String description) {
		// String.valueOf turns a null description into the text "null". Doubling quotes keeps the
		// literal intact, so it's becomes it''s. Returns null when no row matches and an empty
		// Symptom if the query throws.
		Symptom symptom = new Symptom();
		Cursor symptomCursor = null;
		try {
			String formattedDate = (DateUtils.toUtc(context, journalDate.getTime())) + "";
			String escapedDescription = String.valueOf(description).replaceAll("'", "''");
			symptomCursor = getDB(context).rawQuery("select * from symptoms where journalDate = " + formattedDate + " and description = '" + escapedDescription + "'", null);
			if (symptomCursor.getCount() > 0) {
				symptomCursor.moveToFirst();
				symptom = loadSymptomFromCursor(symptomCursor);
			}
			else {
				symptom = null;
			}
		} catch(Exception e) {
			GlobalConfig.printLoge("PinkPadDB.loadSymptomForJournalDateAndDescription","Error getting symptom", e);
		} finally {
			try { if (symptomCursor != null) symptomCursor.close(); } catch(Exception e) {}
		}
		return symptom;
	}

    public static List<Symptom> getMoodsForJournalDate(Date date) {
        // Returns rows of category 1 with level 1 for that date, or null when there are none.
        List<Symptom> symptomsList = new ArrayList<Symptom>();
        Cursor c = null;
        try {
            String query = "select * from symptoms where category = 1 and level = 1 and journalDate = " + DateUtils.toUtc(context, date.getTime());
            c = getDB(context).rawQuery(query, null);
            if(c.getCount() > 0) {
                while(c.moveToNext()) {
                    Symptom symptom = loadSymptomFromCursor(c);
                    symptomsList.add(symptom);
                }
            }
            else {
	            GlobalConfig.printLoge("PinkPadDB.getSymptomsForJournalDate","No Symptoms");
                symptomsList = null;
            }

            c.close();
            c = null;
        }
        catch(Exception e)
        {
	        GlobalConfig.printLoge("PinkPadDB.getSymptomsForJournalDate","No Symptoms",e);
        } finally {
            if (c != null) try { c.close();} catch(Exception e) {}
        }
        return symptomsList;
    }

	public static SymptomType loadSymptomTypeForId(String value)
    {
        // The value is concatenated without quotes, so it must be numeric id text. Returns null
        // when no type has that id.
        Cursor symptomCursor = null;
		SymptomType symptom = new SymptomType();

        try
		{
			symptomCursor = getDB(context).rawQuery("select * from symptom_types where id = " + value, null);
            if (symptomCursor.getCount() > 0) {
                symptomCursor.moveToFirst();
                symptom = loadSymptomTypeFromCursor(symptomCursor);
            }
            else {
				symptom = null;
            }
		} catch(Exception e) {
	        GlobalConfig.printLoge("PinkPadDB.loadSymptomForId","Error getting symptom", e);
		} finally {
            try { if (symptomCursor != null) symptomCursor.close(); } catch(Exception e) {}
        }
        return symptom;
	}

    public static void insertOrUpdateSymptom(Symptom symptom) {
	    // Saves a symptom; a null symptom or a null date is ignored. A new row gets its id by
	    // re-reading it by date and description, so if duplicates exist, the first match's id is
	    // used.
	    if(symptom == null || symptom.getJournalDate() == null) { return; }
        ContentValues initialValues = new ContentValues();
	    initialValues.put("journalDate", DateUtils.toUtc(context, symptom.getJournalDate().getTime()));
	    initialValues.put("description", symptom.getDescription());
	    initialValues.put("category", symptom.getCategory());
	    initialValues.put("level", symptom.getLevel());
	    initialValues.put("createdAt", symptom.getCreatedAt());
	    initialValues.put("updatedAt", symptom.getUpdatedAt());
	    initialValues.put("deletedAt", symptom.getDeletedAt());
		if(symptom.getId() > 0) {
			getDB(context).update(SYMPTOMS_TABLE, initialValues, "id= " + symptom.getId(), null);
		}
		else {
			getDB(context).insert(SYMPTOMS_TABLE, null, initialValues);
			Symptom saved = getSymptomForJournalDateAndDescription(symptom.getJournalDate(), symptom.getDescription());
			symptom.setId(saved.getId());
		}
    }

    public static void deleteSymptom(Symptom symptom) {
        // Deletes only the symptom row; the journal's numSymptoms count is not changed.
        getDB(context).delete(SYMPTOMS_TABLE, "id= " + symptom.getId(), null);
    }

    /**
     * Maps the current cursor row to a SymptomType with its id, description and hidden value.
     */
    protected static SymptomType loadSymptomTypeFromCursor(Cursor symptomData) {
        SymptomType symptom = new SymptomType();
        symptom.setId(symptomData.getInt(symptomData.getColumnIndex("id")));
        symptom.setDescription(symptomData.getString(symptomData.getColumnIndex("description")));
		symptom.setHidden(symptomData.getInt(symptomData.getColumnIndex("hidden")));
		return symptom;
    }

    /**
     * Maps the current cursor row to a Symptom, converting the journal date from its stored long.
     * The timestamps are read as raw longs.
     */
    protected static Symptom loadSymptomFromCursor(Cursor symptomData) {
        Symptom symptom = new Symptom();
    	symptom.setId(symptomData.getInt(symptomData.getColumnIndex("id")));
    	symptom.setJournalDate(new Date(DateUtils.fromUtc(context, symptomData.getLong(symptomData.getColumnIndex("journalDate")))));
        symptom.setDescription(symptomData.getString(symptomData.getColumnIndex("description")));
	    symptom.setCategory(symptomData.getInt(symptomData.getColumnIndex("category")));
	    symptom.setLevel(symptomData.getInt(symptomData.getColumnIndex("level")));
	    symptom.setCreatedAt(symptomData.getLong(symptomData.getColumnIndex("createdAt")));
	    symptom.setUpdatedAt(symptomData.getLong(symptomData.getColumnIndex("updatedAt")));
	    symptom.setDeletedAt(symptomData.getLong(symptomData.getColumnIndex("deletedAt")));
	    return symptom;
	}

	public static boolean updateSymptomType(ContentValues values, String rowId)  {
        // Symptom rows refer to their type by description text, so renaming a type first renames
        // the existing rows that carry the old description. For example, renaming "Cramp" to
        // "Cramps" updates every symptom row with "Cramp". Returns true when the type row changed.
        if(values.containsKey("description")) {
            String newDescription = values.getAsString("description");
            SymptomType symptom = loadSymptomTypeForId(rowId);
            if(symptom != null) {
                if(symptom.getDescription() != null) {
                    getDB(context).execSQL("update symptoms set description = '"+newDescription.replaceAll("'","''")+"' where description = '"+symptom.getDescription().replaceAll("'", "''")+"';");
                } else {
                    getDB(context).execSQL("update symptoms set description = '"+newDescription.replaceAll("'","''")+"' where id = "+symptom.getId()+";");
                }
            }
        }
        return getDB(context).update(SYMPTOMS_TYPE_TABLE, values, KEY_ID + "= " + rowId, null) > 0;
	}

	public static long insertSymptomType(ContentValues initialValues) {
		return getDB(context).insert(SYMPTOMS_TYPE_TABLE, null, initialValues);
	}

	/**
	 * Removes a type and every symptom with its description. The journal decrement must run before
	 * the delete, because its subquery reads those symptom rows. Each journal whose date has at
	 * least one match drops by one. Returns the number of type rows deleted.
	 */
	public static long deleteSymptomType(String rowId) {
        SymptomType symptom = loadSymptomTypeForId(rowId);
        if(symptom != null) {
            String description = String.valueOf(symptom.getDescription()).replaceAll("'", "''");
            // decrement the journal counts while the symptoms still exist
            getDB(context).execSQL("update journals set numSymptoms = numSymptoms - 1 where journalDate in (select journalDate from symptoms where description = '"+description+"');");
            getDB(context).execSQL("delete from symptoms where description = '"+description+"';");
        }
        return getDB(context).delete(SYMPTOMS_TYPE_TABLE, KEY_ID + "= '" + rowId + "'", null);
	}

	/**
	 * Returns a comma separated string of the symptoms matching the given where
	 * clause, each followed by its level.
	 */
	public static String getSymptomsString(Context context, String where) {
        Cursor c = null;
		String sym = "";
		try {
			// The where text is appended as a raw SQL condition. Levels 1, 2 and 3 add the mild,
			// moderate or intense label, and any other level adds no suffix. For example, Cramps
			// at level 2 and Nausea at level 0 give "Cramps (moderate), Nausea", each name passed
			// through valueToLabel.
			String query = "select * from symptoms where " + where + " order by UPPER(description) ASC";
			c = getDB(context).rawQuery(query, null);

			if(c.getCount() > 0) {
				c.moveToFirst();
				int total = c.getCount();

                for (int i = 0; i < total; i++) {
                    if (i!=0) sym += ", ";
                    sym += TranslationUtils.valueToLabel(context, c.getString(c.getColumnIndex("description")));
                    int level = c.getInt(c.getColumnIndex("level"));

                    if(level==1) {
                         sym += " (" + context.getString(R.string.mild) + ")";
                    } else if(level==2) {
                        sym += " (" + context.getString(R.string.moderate) + ")";
                    } else if(level==3) {
                        sym += " (" + context.getString(R.string.intense) + ")";
                    }

	                c.moveToNext();
                }
            }
            else {
				sym = "";
	            GlobalConfig.printLoge("PinkPadDB.getSymptomsDetail","No Symptoms");
            }

            c.close();
            c = null;
		} catch (Exception e) {
			GlobalConfig.printLoge("PinkPadDB.getSymptomsDetail","No Symptoms", e);
		} finally {
            try { if (c!=null) c.close(); } catch (Exception e) {}
        }
		return sym;
	}

	/**
	 * Returns a comma separated string of the moods with a level above zero
	 * matching the given where clause.
	 */
	public static String getMoodsString(Context context, String where) {
        Cursor c = null;
		String mood = "";
		try {
			// Unlike getSymptomsString, rows with level 0 or below are skipped and no level label
			// is added. The separator is only added after the first kept entry, so levels 1, 0 and
			// 2 for A, B and C give "A, C".
			String query = "select * from symptoms where " + where + " order by UPPER(description) ASC";
			c = getDB(context).rawQuery(query, null);

			if(c.getCount() > 0) {
				c.moveToFirst();
				int total = c.getCount();

				for( int i = 0; i < total; i++ ) {
					int level = c.getInt(c.getColumnIndex("level"));
					if(level > 0) {
						if(mood.length() > 0) {
							mood += ", ";
						}
						mood += TranslationUtils.valueToLabel(context, c.getString(c.getColumnIndex("description")));
					}
					c.moveToNext();
				}
			}
			else {
				mood = "";
			}
			c.close();
            c = null;
		} catch (Exception e) {
			GlobalConfig.printLoge("PinkPadDB.getMoodsString","Error getting moods string", e);
		}
        finally {
            try { if (c != null) c.close();} catch(Exception e) {}
        }
		return mood;
	}

	public static boolean updateNotifications(Context context, ContentValues values, String rowId) {
        // Updates the notification row with this id and returns true when any row changed.
        return getDB(context).update(NOTIFICATION_TABLE, values, KEY_ID + "= '" + rowId + "'", null) > 0;
    }

	public static ArrayList<Notification> getNotificationsOfType(int notificationType) {
        // Builds the where condition from the numeric type and delegates to getNotifications.
        return getNotifications("notificationType = "+notificationType);
    }

    public static ArrayList<Notification> getNotifications(String where) {
        Cursor c = null;
        ArrayList<Notification> notificationList = new ArrayList<Notification>();
        notificationList.clear();
		try {
            // The where text is appended as a raw SQL condition and must not be empty. Returns
            // null when no rows match.
            String query = "select * from "+NOTIFICATION_TABLE+" where "+where;
			c = getDB(context).rawQuery(query, null);

			if(c.getCount() > 0) {
				c.moveToFirst();
                int total = c.getCount();
                for(int i = 0; i < total; i++) {
					Notification notificationObj = loadNotificationFromCursor(c);
					notificationList.add(notificationObj);
					c.moveToNext();
				}
			}
			else {
                GlobalConfig.printLoge("PinkPadDB.getSymptoms","No Symptoms");
				notificationList = null;
			}

			c.close();
            c = null;
		}
		catch(Exception e)
		{
			GlobalConfig.printLoge("PinkPadDB.getSymptoms","No Symptoms",e);
		} finally {
			// always close cursor
           try {
				if (c != null) c.close();
           } catch(Exception e) {}
        }
		return notificationList;
	}

    /**
     * Maps the current row to a Notification; the id column is not read.
     */
    protected static Notification loadNotificationFromCursor(Cursor notificationData) {
        Notification notification = new Notification();
        notification.setEnabled(notificationData.getInt(notificationData.getColumnIndex("isEnabled")) == 1? true : false);
        notification.setNotificationTime(new Date(DateUtils.fromUtc(context, notificationData.getLong(notificationData.getColumnIndex("notificationTime")))));
        notification.setNotificationText(notificationData.getString(notificationData.getColumnIndex("notificationText")));
        notification.setNotificationType(notificationData.getInt(notificationData.getColumnIndex("notificationType")));
        notification.setNumDaysOffset(notificationData.getInt(notificationData.getColumnIndex("numDaysOffset")));
        notification.setReminderImage(notificationData.getString(notificationData.getColumnIndex("reminderImage")));
        notification.setReminderSound(notificationData.getString(notificationData.getColumnIndex("reminderSound")));
        notification.setRepeatType(notificationData.getString(notificationData.getColumnIndex("repeatType")));
        return notification;
    }

    public static List<Date> loadOvulationDates() {
        List<Date> ovulationDates = new ArrayList<Date>();
		Cursor c = null;
		try {
			// A day counts as an ovulation date when it is marked ovulated or its ovulationKit
			// value is 2. There is no ORDER BY, so the dates come back in SQLite's order.
			String sql = "select journalDate from journals where ovulated = 1 or ovulationKit = 2";
			c = getDB(context).rawQuery(sql, null);
			while (c.moveToNext()) {
				Date ovulationDate = new Date(DateUtils.fromUtc(context, c.getLong(c.getColumnIndex("journalDate"))));
				ovulationDates.add(ovulationDate);
			}
			c.close();
			c = null;
		}
		catch(Exception e) {
			GlobalConfig.printLoge("PinkPadDB.loadOvulationDates", e.getMessage());
		} finally {
			if(c != null) try { c.close(); } catch(Exception e) {}
		}
		return ovulationDates;
    }

    /**
     * Builds cycles from the periods in ascending order, each running from one period's start to
     * the next period's start. For example, starts on Jan 1, Jan 29 and Feb 26 give Jan 1–Jan 29
     * and Jan 29–Feb 26. Returns null when there are fewer than two periods.
     */
    public static List<Period> loadCycles() {
        List<Period> periods = loadPeriods(true);
        List<Period> cycles = null;
        if(periods != null && periods.size() > 1) {
            Period lastPeriod = null;
            cycles = new ArrayList<Period>();
            for(Period p : periods) {
                if(lastPeriod == null) { lastPeriod = p; continue; }
                Period cycle = new Period();
                cycle.setStartDate(lastPeriod.getStartDate());
                cycle.setEndDate(p.getStartDate());
                cycles.add(cycle);
                lastPeriod = p;
            }
        }
        return cycles;
    }
	
	/** Inner class for the database.
	 * This class extends SQLiteOpenHelper and opens the pinkpad database.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * onCreate and onUpgrade are empty, so this version number never builds or alters tables;
		 * the schema comes from initAndMigrateToLatestSchema.
		 */
		private static final int DATABASE_VERSION = 1;

		/**
		 * Calls the super constructor and remembers the context
		 * @param context
		 */
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
			// This replaces the context saved by getDB with the one the helper is built from.
			PinkPadDB.context = context;
		}



		@Override
		public void onCreate(SQLiteDatabase db) {
		}



		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * Opens the database
		 * @return DatabaseHelper
		 */
		public DatabaseHelper open() throws SQLException {
			// Stores the connection in the outer class's static db, which is what getDB returns.
			db = getWritableDatabase();
			return this;
		}

		/**
		 * Closes the database
		 */
		@Override
		public void close() {
			if (db != null && db.isOpen())
				db.close();
            // db is reset to null even when it was already closed, so the next getDB always
            // reopens it.
            db =  null;
		}
	}
}
