/*
 * Wraps one SQLite database behind a process-wide singleton and turns its symptom, disease,
 * body-part and city tables into model lists. getInstance builds the instance and calls init,
 * which takes the database from DatabaseAdapter; every query method then reads the shared db
 * field, so after close, init must run again before any further query. initDatabaseNew keeps a
 * key/value status table and, when its database_joined entry is not 1 or its db_version is below
 * 2, runs joinDatabaseSplitFiles between a close and a reopen, creates the disease and
 * symptom_disease tables with seed rows, and marks both entries. Search methods pass user text
 * through filterChineseQuery and bind it to full-text MATCH queries, while id lookups format
 * numbers or id lists directly into the SQL. getAllDiseases and getNewAllDisaese fill one shared
 * cache that releaseAllDiseases clears.
 */
package com.galvevia.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.galvevia.MXingLog;
import com.galvevia.Model.BodyPart;
import com.galvevia.Model.CityInfo;
import com.galvevia.Model.Disease;
import com.galvevia.Model.DiseaseDetail;
import com.galvevia.Model.Symptom;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * A single instance holds the open database for the whole process; getInstance creates it lazily
 * and never replaces it, so close and init switch that same object between closed and open rather
 * than making a new one.
 */
public class DatabaseHelper {
  
	/**
	 * The one shared instance; it is null until the first getInstance call, and close never resets
	 * it.
	 */
	private static DatabaseHelper dbHelper = null;
	/**
	 * Source of db. init fetches it from DatabaseAdapter.getInstance, and close closes it and sets
	 * it to null before db is closed.
	 */
	private DatabaseAdapter adapter;
	
	/**
	 * Handle that every query and write in this class runs on. It is null before init and after
	 * close, and any method that uses it in that state throws a NullPointerException from the call
	 * on db.
	 */
	private SQLiteDatabase db;
	
	/**
	 * Context from the first getInstance call; used to reach the adapter, to delete the database
	 * and to resolve a database file path.
	 */
	private Context mContext;
	
	/**
	 * init sets it to true once db is assigned, and close clears it after both handles are
	 * released.
	 */
	public boolean IS_OPEN = false;
	
	static final String[] PROJECTION_IN_DISEASE = { 
		BaseColumns._ID,
		"name"
	};

	public static String appInitialUseDate = "";
	
	/**
	 * Cache shared by getAllDiseases and getNewAllDisaese. Null means not loaded; whichever of the
	 * two runs first fills it from its own table, and the other then returns that same list until
	 * releaseAllDiseases sets it back to null.
	 */
	ArrayList<Disease> allDiseaseList = null;
	
	/**
	 * Key/value status table. Each row stores a setting name in key and its value as text in
	 * value; initChunyuStatusTable seeds seven keys, and databaseJoined and databaseVersionsMatch
	 * read two of them.
	 */
	public static final String TBL_CHUNYU = "chunyu";
	/**
	 * FIELD_ID is BaseColumns._ID, the name "_id", which matches the _id column that each table
	 * created here declares.
	 */
	public static final String FIELD_ID = BaseColumns._ID;
    public static final String FIELD_KEY = "key";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_NAME	= "name";
	
	private DatabaseHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * Builds the instance and opens it through init on the first call only. Later calls return the
	 * same object and ignore their context argument, so the first context passed is the one kept
	 * in mContext.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
			dbHelper.init();
		}
		return dbHelper;
	}
	
	/**
	 * Reads the db_version row from the status table. The value is stored as text and
	 * Cursor.getInt converts it, so "2" reads as 2. A value of 2 or more returns true; a lower
	 * value, or no db_version row at all, returns false. initDatabaseNew writes 2 after its join
	 * step, so the check passes on later runs.
	 */
	protected boolean databaseVersionsMatch() {
		boolean result = false;
		String queryStr = "SELECT " + FIELD_VALUE + " FROM " + TBL_CHUNYU + " WHERE " + FIELD_KEY + "= 'db_version'";
		Cursor cursor = db.rawQuery(queryStr, null);
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(FIELD_VALUE);
			int version = cursor.getInt(columnIndex);
			if (version >= 2) {
				result = true;
			}
		}
		
		cursor.close();
		
		return result;
	}
	
	/**
	 * Used only to seed recent_update_date; it returns the current time in the same form as
	 * getInitialAppUseDateTime, so on first seeding the two stamps agree to within the time
	 * between the two calls.
	 */
	private String getAppUpdateDate() {
		return getCurrentDateTime();
	}

	private String getInitialAppUseDateTime() {
		return getCurrentDateTime();
	}
	
	/**
	 * Formats the current time as year-month-day and 24-hour time, swaps the space for T and
	 * appends +0000, giving a string shaped yyyy-MM-ddTHH:mm:ss+0000. A new SimpleDateFormat is
	 * built for each call.
	 */
	private String getCurrentDateTime() {
		Date localDate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Setting GMT on the formatter prints the fields in UTC, which is what the fixed +0000
		// suffix states; without it the device's zone would be printed under a UTC offset.
		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		format.setTimeZone(timeZone);
		// The pattern has exactly one space, between date and time, so replace changes only that
		// separator.
		String finalStr = format.format(localDate).replace(" ", "T") + "+0000";
		return finalStr;
	}
	
	/**
	 * Inserts one status row with an explicit _id. SQLiteDatabase.insert returns -1 rather than
	 * throwing when the insert fails, and that result is dropped here, so an _id clash adds
	 * nothing and reports nothing.
	 */
	private void insertRow(int  id, String key, String value) {
		ContentValues values = new ContentValues();
		values.put(FIELD_ID, id);
		values.put(FIELD_KEY, key);
		values.put(FIELD_VALUE, value);
		db.insert(TBL_CHUNYU, null, values);
	}

	/**
	 * Seeds the status table only when it holds no rows. The seven keys get _id 1 to 7 in the
	 * order written, because counter++ hands out the current value and then increments. If even
	 * one row already exists, nothing is added, so a table missing some keys is not filled in.
	 * Values written as "0" are later read back as numbers with getInt.
	 */
	private void initChunyuStatusTable() {
		// COUNT returns one row even on an empty table, so moveToFirst succeeds and the count
		// alone decides whether to seed.
		String queryString = "SELECT COUNT(_id) as count_x FROM " + TBL_CHUNYU;
		Cursor cursor = db.rawQuery(queryString, null);
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex("count_x");
			if (cursor.getInt(columnIndex) < 1) {
				int counter = 1;
				insertRow(counter++, "chunyu_version", "0");
				// Both date keys receive the current GMT time at seeding; no method in this class
				// writes them again.
				insertRow(counter++, "initial_use_date", getInitialAppUseDateTime());
				insertRow(counter++, "recent_update_date", getAppUpdateDate());
				insertRow(counter++, "db_version", "0");
				insertRow(counter++, "database_joined", "0");
				insertRow(counter++, "total_logs", "0");
				insertRow(counter++, "total_logs_sent", "0");
			}
		}
		
		cursor.close();
	}
	
	/**
	 * Releases the adapter first and then the database handle, nulling both so that a later init
	 * fetches fresh ones. A second call finds both fields null and only clears IS_OPEN again. The
	 * singleton stays in dbHelper, so a query method called afterwards meets a null db until init
	 * runs.
	 */
	public void close() {
		if (adapter != null) {
			adapter.close();
			adapter = null;
		}
		
		if (db != null) {
			db.close();
			db = null;
		}
		IS_OPEN = false;
	}

	/**
	 * IF NOT EXISTS lets this run on every initDatabaseNew call without touching an existing
	 * table. Any SQLException is swallowed with no log, so a failure here shows up only when
	 * initChunyuStatusTable's COUNT query then fails on the missing table.
	 */
	public void createChunyuStatusTable() {
		String queryString = "CREATE TABLE IF NOT EXISTS " + TBL_CHUNYU + " (" 
				+ FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " 
				+ FIELD_KEY + " TEXT NOT NULL, " 
				+ FIELD_VALUE + " TEXT NOT NULL);";
		
		try {
			db.execSQL(queryString);
		} catch (SQLException e) {
			
		}
	}

	/**
	 * True only when the database_joined row exists and its text value converts to 1. The seed
	 * writes "0" and initDatabaseNew writes 1 after its join step, so a freshly seeded table reads
	 * false and sends initDatabaseNew down the join path.
	 */
	public boolean databaseJoined() {
		String queryString = "SELECT " + FIELD_VALUE + " FROM " + TBL_CHUNYU + " WHERE " + FIELD_KEY + "= 'database_joined'";
		Cursor cursor = db.rawQuery(queryString, null);
		boolean result = false;
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(FIELD_VALUE);
			int joined = cursor.getInt(columnIndex);
			if (joined == 1) {
				result = true;
			}
		}
		
		cursor.close();
		return result;
	}

	/**
	 * Asks the Context to delete the database with this name; the result is
	 * Context.deleteDatabase's boolean, true when a file was deleted.
	 */
	public boolean deleteDatabase() {
		boolean result = mContext.deleteDatabase("symptomChecker.chunyu.db");
		return result;
	}
	
	/**
	 * A body-part id of -1 selects the getSymptoms branch that ignores body parts, so this returns
	 * every symptom allowed for the gender.
	 */
	public ArrayList<Symptom> getSymptoms(int gender) {
		return getSymptoms(-1, gender);
	}

	/**
	 * The id goes into the SQL through %d, so only an int can reach it. Returns the first column
	 * of the first matching row, or null when no symptom_term row has that sid.
	 */
	public String getSymptomName(int symptomId) {
		String queryStr = String.format("SELECT name FROM symptom_term WHERE sid=%d", symptomId);
		String name = null;
		Cursor cursor = db.rawQuery(queryStr, null);
		if (cursor.moveToFirst()) {
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}
	
	/**
	 * symptomIds is pasted into IN (...) as given, so it must be a comma-separated list of ids
	 * such as "3,7", which gives IN (3,7). Rows come back in name_order, but each Symptom gets id
	 * 0, an empty fourth argument and a fixed 1 in the slot that getSymptoms fills from
	 * name_order, so the stored order values are not carried.
	 */
	public ArrayList<Symptom> getSymptomNames(String symptomIds) {
		String queryStr = String.format("SELECT name, sid, name_order FROM symptom_term WHERE sid IN (%s) ORDER BY name_order ASC", symptomIds);
		ArrayList<Symptom> nameList = new ArrayList<Symptom>();
		Cursor cursor = db.rawQuery(queryStr, null);
		if (cursor.moveToFirst()) {
			int nameColumn = cursor.getColumnIndex("name");
			int sidColumn = cursor.getColumnIndex("sid");
			do {
				String name = cursor.getString(nameColumn);
				int sid = cursor.getInt(sidColumn);
				
				Symptom symptom = new Symptom(0, sid, name, "", 1);
				
				nameList.add(symptom);
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		return nameList;
	}
	
	/**
	 * Picks one of four SQL strings from two tests: whether bodyParts is 0 or more, and whether
	 * gender is 3. With a body part, symptom_term is joined to symptom_bodies on sid and filtered
	 * by sb.bid; without one, symptom_term is read alone. Every branch orders by name_order, and
	 * each row becomes a Symptom with its id, sid, name and name_order.
	 */
	public ArrayList<Symptom> getSymptoms(int bodyParts, int gender) {
		
		String queryStr;
		ArrayList<Symptom> result = new ArrayList<Symptom>();
		
		// gender 3 means both sexes; otherwise symptoms of the opposite sex are excluded
		if (bodyParts >= 0) {
			if (gender == 3) {
				// This branch filters on sb.bid like the gendered branch, so the two differ only in
				// the sex filter for the same body part.
				queryStr = String.format("SELECT s.id, s.name, s.sid, s.name_order FROM symptom_term s INNER JOIN symptom_bodies sb ON s.sid=sb.sid WHERE sb.bid =%d ORDER BY s.name_order ASC", bodyParts);
			}else {
				// Any gender other than 3 excludes one sex value: gender 1 gives s.sex != 2, and
				// every other value, 2 included, gives s.sex != 1. For example bodyParts 5 and
				// gender 2 produce WHERE sb.bid =5 AND s.sex != 1. A symptom linked to the same
				// body part by more than one symptom_bodies row would appear once per link.
				queryStr = String.format("SELECT s.id, s.name, s.sid, s.name_order FROM symptom_term s INNER JOIN symptom_bodies sb ON s.sid=sb.sid WHERE sb.bid =%d AND s.sex != %d ORDER BY s.name_order ASC", bodyParts, (gender == 1 ? 2 : 1));
			}
		}else {
			if (gender == 3) {
				// Gender 3 with no body part reads every symptom_term row with no filter at all.
				queryStr = "SELECT s.id, s.name, s.sid, s.name_order FROM symptom_term s ORDER BY s.name_order ASC";
			}else {
				// Same sex rule without the join: gender 1 drops rows with sex 2, and any other
				// value besides 3 drops rows with sex 1.
				queryStr = String.format("SELECT s.id, s.name, s.sid, s.name_order FROM symptom_term s WHERE s.sex != %d ORDER BY s.name_order ASC", (gender == 1 ? 2 : 1));
			}
		}
		
		Cursor cursor = db.rawQuery(queryStr, null);
		// Column indices are looked up once from the first row and reused for every row; a query
		// with no rows leaves the list empty.
		if (cursor.moveToFirst()) {
			int idColumnIndex = cursor.getColumnIndex("id");
			int nameColumnIndex = cursor.getColumnIndex("name");
			int sidColumnIndex = cursor.getColumnIndex("sid");
			int nameOrderColumnIndex = cursor.getColumnIndex("name_order");
			do {
				int id = cursor.getInt(idColumnIndex);
				String name = cursor.getString(nameColumnIndex);
				int sid = cursor.getInt(sidColumnIndex);
				int name_order = cursor.getInt(nameOrderColumnIndex);

				Symptom symptom = new Symptom(id, sid, name, "", name_order);

				result.add(symptom);
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return result;
	}
	
	
	/**
	 * Full-text search: vt_symptom_term rows are matched against the prepared text and joined back
	 * to symptom_term through docid = id, then sorted by name_order.
	 */
	public ArrayList<Symptom> querySymptom(String query, int gender) {
		String queryStr = "SELECT s.id, s.name, s.sid, s.name_order FROM symptom_term s INNER JOIN vt_symptom_term vt ON vt.docid=s.id WHERE vt_symptom_term MATCH ? ORDER BY s.name_order ASC;";
		ArrayList<Symptom> result = new ArrayList<Symptom>();
		// The filtered text is bound as the MATCH parameter rather than spliced into the SQL; a
		// null query throws inside filterChineseQuery before any query runs.
		Cursor cursor = db.rawQuery(queryStr, new String[] { String.valueOf(filterChineseQuery(query)) });
		if (cursor.moveToFirst()) {
			int idColumnIndex = cursor.getColumnIndex("id");
			int nameColumnIndex = cursor.getColumnIndex("name");
			int sidColumnIndex = cursor.getColumnIndex("sid");
			int nameOrderColumnIndex = cursor.getColumnIndex("name_order");
			do {
				int id = cursor.getInt(idColumnIndex);
				int sid = cursor.getInt(sidColumnIndex);
				String name = cursor.getString(nameColumnIndex);
				int name_order = cursor.getInt(nameOrderColumnIndex);
				
				Symptom symptom = new Symptom(id, sid, name, "", name_order);
				
				result.add(symptom);
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return result;
	}

	/**
	 * Loads every symptomchecker_condition row on the first call and caches it in allDiseaseList;
	 * later calls return the cached list without querying, even if the tables have changed since,
	 * until releaseAllDiseases runs. Every Disease gets category 7, the value the packed category
	 * in getDiseasesBySymptom takes when all three flags are 1, and 0 as its last argument.
	 */
	public ArrayList<Disease> getAllDiseases() {
		if (allDiseaseList == null) {
			String queryStr = "SELECT id, name, description, alias, name_order FROM symptomchecker_condition ORDER BY name_order ASC";
			allDiseaseList = new ArrayList<Disease>();
			Cursor cursor = db.rawQuery(queryStr, null);
			if (cursor.moveToFirst()) {
				int idColumnIndex = cursor.getColumnIndex("id");
				int nameColumnIndex = cursor.getColumnIndex("name");
				int descColumnIndex = cursor.getColumnIndex("description");
				int aliasColumnIndex = cursor.getColumnIndex("alias");
				do {
					int id = cursor.getInt(idColumnIndex);
					String name = cursor.getString(nameColumnIndex);
					String alias = cursor.getString(aliasColumnIndex);
					String description = cursor.getString(descColumnIndex);
					
					Disease disease = new Disease(id, name, alias, 7, description, 0);
					
					allDiseaseList.add(disease);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		return allDiseaseList;
	}
	
	
/**
 * Same caching rule and same field as getAllDiseases: if getAllDiseases ran first, this returns
 * the symptomchecker_condition list rather than reading disease. Otherwise it reads the disease
 * table in id order, putting yuanyin where getAllDiseases puts description, with an empty alias
 * and category 7.
 */
public ArrayList<Disease> getNewAllDisaese() {
		if (allDiseaseList == null) {
			String queryStr = "SELECT id, name, yuanyin FROM disease ORDER BY id ASC";
			allDiseaseList = new ArrayList<Disease>();
			Cursor cursor = db.rawQuery(queryStr, null);
			if (cursor.moveToFirst()) {
				int idColumnIndex = cursor.getColumnIndex("id");
				int nameColumnIndex = cursor.getColumnIndex("name");
				int yuanyin = cursor.getColumnIndex("yuanyin");
				do {
					int id = cursor.getInt(idColumnIndex);
					String name = cursor.getString(nameColumnIndex);
					String yuanyinStr = cursor.getString(yuanyin);
					Disease disease = new Disease(id, name, "", 7, yuanyinStr, 0);
					allDiseaseList.add(disease);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		return allDiseaseList;
	}
	
	
	
	/**
	 * disease_ids and disease_names are split on ";; " into two lists kept in the same order. A null
	 * column value throws here.
	 */
	public ArrayList<Symptom> getNewAllSymptom() {
		ArrayList<Symptom> result = new ArrayList<Symptom>();
				
		String queryStr = "SELECT id, name, disease_ids, disease_names FROM symptom_disease ORDER BY id ASC";
		Cursor cursor = db.rawQuery(queryStr, null);
		if (cursor.moveToFirst()) {
			int idColumnIndex = cursor.getColumnIndex("id");
			int nameColumnIndex = cursor.getColumnIndex("name");
			int diseaseIdsColumnIndex = cursor.getColumnIndex("disease_ids");
			int diseaseNamesColumnIndex = cursor.getColumnIndex("disease_names");
			do {
				int id = cursor.getInt(idColumnIndex);
				String name = cursor.getString(nameColumnIndex);
				String diseaseIdsStr =  cursor.getString(diseaseIdsColumnIndex);
				ArrayList<String> diseaseIdList = new ArrayList<String>();
				// split takes a regex, but ";; " has no special characters, so it splits on the
				// literal text: "37;; 38;; 39" gives "37", "38" and "39", with no leading spaces
				// left. A value without the separator yields a one-element list.
				String[] diseases = diseaseIdsStr.split(";; ");
				for (int i = 0; i < diseases.length; i++) {
					diseaseIdList.add(diseases[i]);
				}
				String diseaseNameStr = cursor.getString(diseaseNamesColumnIndex);
				ArrayList<String> diseaseNamesList = new ArrayList<String>();
				String[] diseaseNames = diseaseNameStr.split(";; ");
				for (int i = 0; i < diseaseNames.length; i++) {
					diseaseNamesList.add(diseaseNames[i]);
				}
				// The four-argument Symptom keeps the id list and name list side by side; index i
				// in one matches index i in the other only while the two stored strings list the
				// same count in the same order.
				Symptom symptom = new Symptom(id, name, diseaseIdList, diseaseNamesList);
				
				result.add(symptom);
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		return result;
	}
	
	
	/**
	 * Finds the symptom_disease row whose id column, not _id, equals the argument and expands its
	 * two lists into one Disease per id. For symptom row 2, "37;; 38;; 52" and its three names
	 * give Diseases 37, 38 and 52 in that order. No matching row returns an empty list. Each raw
	 * string and each name is logged through MXingLog.
	 */
	public ArrayList<Disease> getNewDiseasesBySymptom(int id) {
		ArrayList<Disease> result = new ArrayList<Disease>();
		String queryStr = String.format("SELECT disease_ids, disease_names FROM symptom_disease WHERE id = %d", id);
		Cursor cursor = db.rawQuery(queryStr, null);
		if (cursor.moveToFirst()) {
			int idColumnIndex = cursor.getColumnIndex("disease_ids");
			int descColumnIndex = cursor.getColumnIndex("disease_names");
			
			do {
				String diseaseIdStr = cursor.getString(idColumnIndex);
				MXingLog.log("diseaseIdsStr", diseaseIdStr);
				ArrayList<String> idList = new ArrayList<String>();
				String[] list = diseaseIdStr.split(";; ");
				for (int i = 0; i < list.length; i++) {
					idList.add(list[i]);
				}
				String diseaseStr = cursor.getString(descColumnIndex);
				MXingLog.log("diseaseNamesStr", diseaseStr);
				ArrayList<String> desList = new ArrayList<String>();
				String[] list2 = diseaseStr.split(";; ");
				for (int i = 0; i < list2.length; i++) {
					MXingLog.log("name", list2[i]);
					desList.add(list2[i]);
				}
				
				// ids and names are stored as parallel lists
				for (int i = 0; i < idList.size(); i++) {
					Disease disease = new Disease();
					disease.setId(Integer.parseInt(idList.get(i)));
					disease.setName(desList.get(i));
					
					result.add(disease);
				}
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		return result;
	}
	
	
	
	/**
	 * Drops the cached list so the next getAllDiseases or getNewAllDisaese call queries again;
	 * callers still holding the old list keep it.
	 */
	public void releaseAllDiseases() {
		allDiseaseList = null;
	}
	
	/**
	 * Same full-text pattern as querySymptom, over vt_condition joined to symptomchecker_condition
	 * through docid = id. Results are neither cached nor written to allDiseaseList, and category
	 * is fixed at 7 as in getAllDiseases.
	 */
	public ArrayList<Disease> queryDiseases(String query) {
		String queryStr = "SELECT c.id, c.name, c.description, c.alias, c.name_order FROM symptomchecker_condition c INNER JOIN vt_condition vt ON vt.docid=c.id WHERE vt_condition MATCH ? ORDER BY c.name_order ASC;";
		ArrayList<Disease> result = new ArrayList<Disease>();
		Cursor cursor = db.rawQuery(queryStr, new String[] { String.valueOf(filterChineseQuery(query)) });
		if (cursor.moveToFirst()) {
			int idColumnIndex = cursor.getColumnIndex("id");
			int nameColumnIndex = cursor.getColumnIndex("name");
			int descColumnIndex = cursor.getColumnIndex("description");
			int aliasColumnIndex = cursor.getColumnIndex("alias");
			do {
				int id = cursor.getInt(idColumnIndex);
				String name = cursor.getString(nameColumnIndex);
				String alias = cursor.getString(aliasColumnIndex);
				String description = cursor.getString(descColumnIndex);
				
				Disease disease = new Disease(id, name, alias, 7, description, 0);
				
				result.add(disease);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Lists the conditions linked to one symptom through symptomchecker_differentialdiagnose,
	 * highest rank_score first and by name within a tie.
	 */
	public ArrayList<Disease> getDiseasesBySymptom(int symptomId) {
		// category packs the common, pediatric and life-threatening flags as bits 1, 2 and 4
		String queryStr = String.format("SELECT c.id, c.name, c.description, (d.common + d.pediatric * 2 + d.life_threatening * 4) as category, c.alias FROM symptomchecker_condition c INNER JOIN symptomchecker_differentialdiagnose d ON d.condition_id = c.id WHERE d.symptom_id = %d ORDER BY c.rank_score DESC, c.name ASC", symptomId);
		ArrayList<Disease> result = new ArrayList<Disease>();
		Cursor cursor = db.rawQuery(queryStr, null);
		if (cursor.moveToFirst()) {
			int idColumnIndex = cursor.getColumnIndex("id");
			int nameColumnIndex = cursor.getColumnIndex("name");
			int descColumnIndex = cursor.getColumnIndex("description");
			int categoryColumn = cursor.getColumnIndex("category");
			int aliasColumnIndex = cursor.getColumnIndex("alias");
			do {
				int id = cursor.getInt(idColumnIndex);
				String name = cursor.getString(nameColumnIndex);
				String alias = cursor.getString(aliasColumnIndex);
				int category = cursor.getInt(categoryColumn);
				String description = cursor.getString(descColumnIndex);
				
				Disease disease = new Disease(id, name, alias, category, description, 0);
				
				result.add(disease);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Reads one row of the disease table by its id column and copies six text columns into the
	 * detail. When no row matches, the returned DiseaseDetail is fresh and none of its setters
	 * have been called, setDiseaseId included.
	 */
	public DiseaseDetail getNewDiseaseDetail(int diseaseId) {
		DiseaseDetail detail = new DiseaseDetail();
		
		// createDiseaseTable puts no unique constraint on id, so if several rows share one,
		// moveToFirst takes whichever SQLite returns first.
		String queryStr = String.format("SELECT name, yuanyin, linchuang, zhiliao, zhenduan, bingfa FROM disease WHERE id = %d", diseaseId);
		Cursor cursor = db.rawQuery(queryStr, null);
		if (cursor.moveToFirst()) {
			
			int nameColumnIndex = cursor.getColumnIndex("name");
			int yuanyinIndex = cursor.getColumnIndex("yuanyin");
			int linchuangIndex = cursor.getColumnIndex("linchuang");
			int zhiliaoIndex = cursor.getColumnIndex("zhiliao");
			int zhenduanIndex = cursor.getColumnIndex("zhenduan");
			int bingfaIndex = cursor.getColumnIndex("bingfa");
			
			detail.setDiseaseId(diseaseId);
			detail.setName(cursor.getString(nameColumnIndex));
			detail.setYuanYin(cursor.getString(yuanyinIndex));
			detail.setLinChuang(cursor.getString(linchuangIndex));
			detail.setZhiLiao(cursor.getString(zhiliaoIndex));
			detail.setZhenDuan(cursor.getString(zhenduanIndex));
			detail.setBingFa(cursor.getString(bingfaIndex));
		}
		
		cursor.close();
		
		return detail;
		
	}
	
	
	
	/**
	 * Reads one symptomchecker_condition row by id. Nine text columns map one to one onto setters,
	 * with test going to examination and cure to treatment, and specialty is split into the
	 * departments list. When no row matches, a DiseaseDetail with no fields set is returned and
	 * its departments list is never assigned.
	 */
	public DiseaseDetail getDiseaseDetail(int diseaseId) {
		DiseaseDetail detail = new DiseaseDetail();
		
		String queryStr = String.format("SELECT name, description, etiology, test, cure, food, symptom_description, prevention, attention, specialty " +
				"FROM symptomchecker_condition WHERE id = %d", diseaseId);
		Cursor cursor = db.rawQuery(queryStr, null);
		if (cursor.moveToFirst()) {
			
			int nameColumnIndex = cursor.getColumnIndex("name");
			int descColumnIndex = cursor.getColumnIndex("description");
			int etiologyColumn = cursor.getColumnIndex("etiology");
			int testColumn = cursor.getColumnIndex("test");
			int cureColumn = cursor.getColumnIndex("cure");
			int foodColumn = cursor.getColumnIndex("food");
			int symptomDescriptionColumn = cursor.getColumnIndex("symptom_description");
			int preventionColumn = cursor.getColumnIndex("prevention");
			int attentionColumn = cursor.getColumnIndex("attention");
			int specialtyColumn = cursor.getColumnIndex("specialty");
			
			detail.setDiseaseId(diseaseId);
			detail.setName(cursor.getString(nameColumnIndex));
			detail.setDescription(cursor.getString(descColumnIndex));
			detail.setEtiology(cursor.getString(etiologyColumn));
			detail.setExamination(cursor.getString(testColumn));
			detail.setTreatment(cursor.getString(cureColumn));
			detail.setFood(cursor.getString(foodColumn));
			detail.setSymptomDescription(cursor.getString(symptomDescriptionColumn));
			detail.setPreventation(cursor.getString(preventionColumn));
			detail.setAttention(cursor.getString(attentionColumn));
			String specialty = cursor.getString(specialtyColumn);
			// split takes a regex, so the pipe is escaped and the pattern is space, pipe, space.
			// "A | B" gives "A" and "B", and a value with no separator gives one entry. A null
			// specialty makes split throw NullPointerException.
			String[] strs = specialty.split(" \\| ");
			// A new list is assigned before filling, so each call starts from an empty departments
			// list.
			detail.setDepartmentsList(new ArrayList<String>());
			for (String s : strs) { 
				detail.getDepartmentsList().add(s);
			}
		}
		
		cursor.close();
		
		return detail;
	}
	
	/**
	 * bodyIds is formatted into IN (...) as given, so it must already be a comma-separated id list
	 * such as "1,4", giving IN (1,4). Results are sorted by id rather than by the order in
	 * bodyIds, and ids with no row are simply absent.
	 */
	public ArrayList<BodyPart> getBodyParts(String bodyIds) {
		String queryStr = String.format("SELECT id, name FROM bodypart WHERE id in (%s) ORDER BY id", bodyIds);
		ArrayList<BodyPart> bodyList = new ArrayList<BodyPart>();
		Cursor cursor = db.rawQuery(queryStr, null);
		if (cursor.moveToFirst()) {
			int idColumnIndex = cursor.getColumnIndex("id");
			int nameColumnIndex = cursor.getColumnIndex("name");
			do {
				BodyPart part = new BodyPart();
				part.bodyId = cursor.getInt(idColumnIndex);
				part.bodyName = cursor.getString(nameColumnIndex);
				bodyList.add(part);
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		return bodyList;
	}

	public String getBodyPartName(String bodyPartId) {
		// bodyPartId is a String placed with %s, so it enters the SQL exactly as typed.
		String queryStr = String.format("SELECT name FROM bodypart WHERE id=%s", bodyPartId);
		// An empty string is returned when no row matches, where getSymptomName returns null in
		// the same case.
		String name = "";
		Cursor cursor = db.rawQuery(queryStr, null);
		if (cursor.moveToFirst()) {
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}
	
	/**
	 * Opens or reopens the handle: asks DatabaseAdapter for its instance, takes that instance's
	 * database into db, then sets IS_OPEN. getInstance calls this once, and initDatabaseNew calls
	 * it again after close so the later steps use the new handle.
	 */
	public void init() {
		adapter = DatabaseAdapter.getInstance(mContext);
		db = adapter.getDatabase();
		IS_OPEN = true;
	}

	/**
	 * The status table must exist before it is seeded, and be seeded before databaseJoined and
	 * databaseVersionsMatch read it. If either check fails, the helper closes, runs
	 * joinDatabaseSplitFiles, reopens, creates and seeds all three tables, then writes
	 * database_joined = 1 and db_version = 2. Once both are written, later calls pass both checks
	 * and do only the create and seed steps, which change nothing on a populated status table.
	 */
	public void initDatabaseNew() {
		createChunyuStatusTable();
		initChunyuStatusTable();
		
		// || short-circuits: when database_joined is not 1, databaseVersionsMatch is not called.
		if (!databaseJoined() || !databaseVersionsMatch()) {
			// db is closed before the file step and reopened by init afterwards, so no statement
			// runs on the old handle.
			close();
			
			joinDatabaseSplitFiles();
			
			init();
			
			createChunyuStatusTable();
			createDiseaseTable();
			createSymptomDiseaseTable();
			
			// Seeds only if the status table is empty at this point; either way the two UPDATEs
			// below change only rows that already exist for their keys.
			initChunyuStatusTable();
			
			String set_joined = "UPDATE " + TBL_CHUNYU + 
					             " SET " + FIELD_VALUE + " = 1" + 
					             " WHERE " + FIELD_KEY + " = 'database_joined';";
			// Stores 1 so that databaseJoined, which requires exactly 1, returns true on later
			// runs.
			db.execSQL(set_joined);
			
			// %d with 2 builds SET value = 2, and any value of 2 or more satisfies
			// databaseVersionsMatch.
			String set_db_version = String.format("UPDATE " + TBL_CHUNYU +
					                              " SET " + FIELD_VALUE + " = %d" + 
					                              " WHERE " + FIELD_KEY + " = 'db_version';", 2);
			db.execSQL(set_db_version);
		}
	}

    // Creates the disease table and inserts one seed row for each disease id that the
    // symptom_disease rows name, under the name those rows give it; SQL errors are only printed.
    private void createDiseaseTable() {
        try {
            // id holds the disease id that symptom_disease lists and that getNewDiseaseDetail and
            // getNewAllDisaese read; _id is a separate row key. Besides id, only name is NOT NULL.
            db.execSQL("CREATE TABLE IF NOT EXISTS disease ("+
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id INTEGER NOT NULL, " +
                    "name TEXT NOT NULL, "+
                    "yuanyin TEXT, " +
                    "linchuang TEXT, " +
                    "zhiliao TEXT, " +
                    "zhenduan TEXT, " +
                    "bingfa TEXT"+
                    ");");
            // The same short section texts stand in every row.
            String yuanyin = "病因多样，需由医生结合病史判断。";
            String linchuang = "临床表现因人而异，请留意症状的变化。";
            String zhiliao = "请在医生指导下规范治疗。";
            String zhenduan = "诊断需结合病史、体格检查和相关化验。";
            String bingfa = "延误治疗可能引起并发症，应及时就医。";
            // One parameterized INSERT is reused for every row; execSQL binds the seven values, in
            // order, to the seven placeholders.
            String diseaseInsert = "INSERT INTO disease (id, name, yuanyin, linchuang, zhiliao, zhenduan, bingfa) " +
                    "VALUES(?, ?, ?, ?, ?, ?, ?)";
            // Id 52 is spelled one way in symptom rows 2 and 3 and another way in row 26; the
            // first spelling is used here.
            db.execSQL(diseaseInsert, new Object[] { 1, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u5a09\ufffd\u6fb6\u8fab\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 3, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u8679\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 4, "\u6748\ufffd\ufffd\ufffd\u7535\ufffd\u2033\ufffd\u975b\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 10, "\ufffd\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 11, "\u701b\ufffd\u7039\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 15, "\ufffd\ufffd\u85c9\u752b\u5bee\ufffd\u752f\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 16, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 17, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u69ab\ufffd\u6fb6\u5bf8\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 20, "\u6fb6\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u975b\u53d1\u7f01\u714e\ufffd\ufffd\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 21, "\ufffd\ufffd\ufffd\ufffd\ufffd\u5267\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 22, "\ufffd\ufffd\ufffd\ufffd\ufffd\u82a5\ufffd\u0443\ufffd\ufffd\u7039\ufffd\ufffd\ufffd\u9e3f\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 23, "\u7039\ufffd\u68f0\ufffd\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 26, "\u7039\ufffd\u68f0\ufffd\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 28, "\u7039\ufffd\u6fb6\ufffd\u701b\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 34, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0447\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 37, "\u704f\ufffd\ufffd\ufffd\ufffd\u5a40\u8de8\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 38, "\ufffd\ufffd\ufffd\ufffd\ufffd\u0444\u7b8d\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 39, "\ufffd\ufffd\u7845\ufffd\u2103\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u501f\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 40, "\u59ca\ufffd\u59e3\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 41, "\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 42, "\u6fe1\ufffd\u6fde\ufffd\ufffd\ufffd\ufffd\u9a9e\u5241\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 43, "\ufffd\ufffd\u70ac\ufffd\ufffd\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 44, "\u675e\ufffd\u6d93\ufffd\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 45, "\ufffd\ufffd\u78cb\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 47, "\u704f\u5757\ufffd\ufffd\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 48, "\u69ab\ufffd\u6fb6\u5bf8\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 49, "\ufffd\ufffd\u30e7\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 50, "\ufffd\ufffd\u64ae\ufffd\ufffd\u59e3\ufffd\u5a4a\u78cb\ufffd\ufffd\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 51, "\u5a23\ufffd\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 52, "\u6d7c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0444\u7b8d\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 53, "\ufffd\ufffd\u5d07\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 54, "\ufffd\ufffd\u2542\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 55, "\ufffd\ufffd\ufffd\u7eee\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 56, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 57, "\ufffd\ufffd\ufffd\u74a7\u70fd\ufffd\ufffd\u7eb0\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 58, "\u7039\ufffd\u68f0\ufffd\u7eef\ufffd\ufffd\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
            db.execSQL(diseaseInsert, new Object[] { 59, "\ufffd\ufffd\ufffd\u7f01\ufffd\u6fb6\u8fab\ufffd\ufffd", yuanyin, linchuang, zhiliao, zhenduan, bingfa });
        } catch (SQLException  e) {
            // printStackTrace is the only handling; statements before the failing one stay applied
            // because no transaction wraps them, and initDatabaseNew goes on to its next step.
            e.printStackTrace();
        }
    }

/**
 * The symptom_disease table maps each symptom row to one or more diseases. It stores both their
 * ids and their names as text lists, so a reader can show the names without a second lookup.
 *
 * This method uses db directly and never checks it. It must be assigned to an open, writable
 * database before createSymptomDiseaseTable runs, or the first execSQL throws a
 * NullPointerException. That exception is not an SQLException, so the catch below does not handle
 * it.
 */
    // Creates the symptom_disease table and inserts its seed rows; SQL errors are only printed.
    private void createSymptomDiseaseTable() {
        try {
            // disease_ids and disease_names are lists separated by ";; "
            db.execSQL("CREATE TABLE IF NOT EXISTS symptom_disease ("+
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id INTEGER NOT NULL, " +
                    "name TEXT NOT NULL, "+
                    "disease_ids TEXT NOT NULL, " +
                    "disease_names TEXT NOT NULL"+
                    ");");
            // Unlike createDiseaseTable, values here are written inline as SQL literals rather
            // than bound, so no name may contain a single quote, which would end the literal.
            String symptomInsert_1 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) "+
                    "VALUES(1, '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3125\ufffd\ufffd\u6d94\u51b2\u3054\ufffd\ufffd\u6735\ufffd\ufffd\ufffd\ufffd\ufffd', '37;; 38;; 39', '\u704f\ufffd\ufffd\ufffd\ufffd\u5a40\u8de8\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\u0444\u7b8d\ufffd\ufffd\ufffd;; \ufffd\ufffd\u7845\ufffd\u2103\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u501f\ufffd\ufffd')"; 
            db.execSQL(symptomInsert_1);
            String symptomInsert_2 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(2, '\ufffd\ufffd\ufffd\ufffd\ufffd\u8fa9\ufffd\u60f0\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd', '37;; 38;; 52', '\u704f\ufffd\ufffd\ufffd\ufffd\u5a40\u8de8\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\u0444\u7b8d\ufffd\ufffd\ufffd;; \u6d7c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0444\u7b8d\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_2);
            String symptomInsert_3 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(3, '\u5a23\uff04\u5b69\ufffd\ufffd\u8e6d\ufffd\ufffd\ufffd\ufffd\ufffd', '37;; 38;; 52', '\u704f\ufffd\ufffd\ufffd\ufffd\u5a40\u8de8\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\u0444\u7b8d\ufffd\ufffd\ufffd;; \u6d7c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0444\u7b8d\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_3);
            String symptomInsert_4 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(4, '\u7ead\ufffd\u6d93\ufffd\ufffd\ufffd\ufffd', '40', '\u59ca\ufffd\u59e3\ufffd')";
            db.execSQL(symptomInsert_4);
            String symptomInsert_5 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(5, '\u599e\ufffd\ufffd\ufffd\ufffd\u8930\u3222\ufffd\ufffd\ufffd\ufffd\ufffd\u59d7\uff04\ufffd\ufffd\ufffd\ufffd\ufffd\u675e\ufffd\u6960\u3126\ufffd\ufffd', '40', '\u59ca\ufffd\u59e3\ufffd')";
            db.execSQL(symptomInsert_5);
            String symptomInsert_6 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(6, '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3126\ufffd\ufffd\ufffd\ufffd\ufffd', '40;; 41;; 42', '\u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd;; \u6fe1\ufffd\u6fde\ufffd\ufffd\ufffd\ufffd\u9a9e\u5241\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd')";
            db.execSQL(symptomInsert_6);
            String symptomInsert_7 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(7, '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3125\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u3128\u97e9\u6d93\ufffd\ufffd\ufffd\ufffd', '40;; 43;; 41', '\u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\u70ac\ufffd\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd')";
            db.execSQL(symptomInsert_7);
            String symptomInsert_8 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(8, '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7eef\ufffd\ufffd\ufffd\ufffd\u5a13\ufffd\ufffd\ufffd\ufffd', '40;; 41;; 44', '\u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd;; \u675e\ufffd\u6d93\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_8);
            String symptomInsert_9 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(9, '\u5a23\ufffd\u5bb8\u5bf8\ufffd\ufffd\ufffd\ufffd\u57ae\u3047\u699b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7039\ufffd', '40;; 43;; 41', '\u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\u70ac\ufffd\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd')";
            db.execSQL(symptomInsert_9);
            String symptomInsert_10 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(10, '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3125\ufffd\ufffd\ufffd\ufffd\u8fa9\ufffd\ufffd', '41;; 42;; 39', '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd;; \u6fe1\ufffd\u6fde\ufffd\ufffd\ufffd\ufffd\u9a9e\u5241\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd;; \ufffd\ufffd\u7845\ufffd\u2103\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u501f\ufffd\ufffd')";
            db.execSQL(symptomInsert_10);
            String symptomInsert_11 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(11, '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\ufffd\ufffd\ufffd\ufffd\u5a67\ufffd\ufffd\ufffd\ufffd', '41;; 40;; 42', '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd;; \u59ca\ufffd\u59e3\ufffd;; \u6fe1\ufffd\u6fde\ufffd\ufffd\ufffd\ufffd\u9a9e\u5241\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd')";
            db.execSQL(symptomInsert_11);
            String symptomInsert_12 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(12, '\u5a23\ufffd\u5bb8\u5bf8\ufffd\ufffd\ufffd\ufffd\u57ae\u3047', '41;; 40;; 43', '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd;; \u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\u70ac\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_12);
            String symptomInsert_13 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(13, '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3125\ufffd\ufffd\ufffd\ufffd\u3128\u97e9\u6d93\ufffd\ufffd\ufffd\ufffd', '41;; 40;; 43', '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd;; \u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\u70ac\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_13);
            String symptomInsert_14 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(14, '\ufffd\ufffd\u6751\ufffd\ufffd\u6fb6\ufffd\u6fb6\ufffd\ufffd\ufffd\u6751\u6cd5\ufffd\ufffd\ufffd', '49;; 45', '\ufffd\ufffd\u30e7\ufffd\ufffd;; \ufffd\ufffd\u78cb\ufffd\ufffd')";
            db.execSQL(symptomInsert_14);
            String symptomInsert_15 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(15, '\ufffd\ufffd\u5b58\ufffd\ufffd\ufffd\ufffd\u8679\ufffd\ufffd\ufffd\ufffd\ufffd', '45;; 49', '\ufffd\ufffd\u78cb\ufffd\ufffd;; \ufffd\ufffd\u30e7\ufffd\ufffd')";
            db.execSQL(symptomInsert_15);
            String symptomInsert_16 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(16, '\ufffd\ufffd\u5b58\ufffd\ufffd\ufffd\ufffd\u9e3f\ufffd\u535e\ufffd\ufffd', '45', '\ufffd\ufffd\u78cb\ufffd\ufffd')";
            db.execSQL(symptomInsert_16);
            String symptomInsert_17 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(17, '\ufffd\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd\u5a09\ufffd\ufffd\ufffd\u2541\ufffd\ufffd\u6fb6\ufffd\u5a09\u2103\u640f\ufffd\ufffd\ufffd', '50;; 10', '\ufffd\ufffd\u64ae\ufffd\ufffd\u59e3\ufffd\u5a4a\u78cb\ufffd\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_17);
            String symptomInsert_18 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(18, '\ufffd\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd\u5a09\ufffd\ufffd\ufffd\u2542\ufffd\u60f0\ufffd\ufffd\u699b\ufffd\u7f01\u80ef\ufffd\ufffd', '50', '\ufffd\ufffd\u64ae\ufffd\ufffd\u59e3\ufffd\u5a4a\u78cb\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_18);
            String symptomInsert_19 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(19, '\u704f\u5757\ufffd\ufffd\u704f\u630e\ufffd\u30e5\u7ff1\ufffd\ufffd\ufffd', '10', '\ufffd\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_19);
            String symptomInsert_20 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(20, '\u704f\u5757\ufffd\ufffd\ufffd\ufffd\uff47\ufffd\u80a9\ufffd\ufffd', '51;; 47', '\u5a23\ufffd\ufffd\ufffd\ufffd;; \u704f\u5757\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_20);
            String symptomInsert_21 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(21, '\ufffd\ufffd\ufffd\u704f\u8de8\ufffd\u80a9\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7efe\u3223\ufffd\ufffd', '51;; 48', '\u5a23\ufffd\ufffd\ufffd\ufffd;; \u69ab\ufffd\u6fb6\u5bf8\ufffd\ufffd')";
            db.execSQL(symptomInsert_21);
            String symptomInsert_22 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(22, '\u6d93\ufffd\ufffd\ufffd\u7470\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u85c9\u752b\u6fa7\ufffd\u6fb6\ufffd', '51;; 10', '\u5a23\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_22);
            String symptomInsert_23 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(23, '\ufffd\ufffd\ufffd\u7f01\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u59f9\ufffd\ufffd\ufffd\ufffd\u59f9\ufffd', '43;; 40;; 41', '\ufffd\ufffd\u70ac\ufffd\ufffd\ufffd\ufffd\ufffd;; \u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd')";
            db.execSQL(symptomInsert_23);
            String symptomInsert_24 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(24, '\ufffd\ufffd\u3128\u97e9\u5a23\ufffd\u5bb8\u5bf8\ufffd\ufffd\ufffd\ufffd\u57ae\u3047', '43;; 40;; 41', '\ufffd\ufffd\u70ac\ufffd\ufffd\ufffd\ufffd\ufffd;; \u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd')";
            db.execSQL(symptomInsert_24);
            String symptomInsert_25 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(25, '\ufffd\ufffd\u57ab\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6d63\ufffd', '43;; 40;; 41', '\ufffd\ufffd\u70ac\ufffd\ufffd\ufffd\ufffd\ufffd;; \u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd')";
            db.execSQL(symptomInsert_25);
            String symptomInsert_26 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(26, '\ufffd\ufffd\u501f\ufffd\u8e6d\u94a9\ufffd\ufffd\ufffd\ufffd\ufffd\u98ce\ufffd\u2544\u5ddd', '52', '\u6d7c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0446\u848b\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_26);
            String symptomInsert_27 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(27, '\u69ab\ufffd\u6fb6\u78cb\u7adf\u7f02\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6735\ufffd\ufffd\ufffd\ufffd\ufffd', '38;; 37', '\ufffd\ufffd\ufffd\ufffd\ufffd\u0444\u7b8d\ufffd\ufffd\ufffd;; \u704f\ufffd\ufffd\ufffd\ufffd\u5a40\u8de8\ufffd\ufffd')";
            db.execSQL(symptomInsert_27);
            String symptomInsert_28 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(28, '\u5a67\ufffd\ufffd\ufffd\u2103\ufffd\u60f0\ufffd\ufffd\u7455\ufffd\ufffd\ufffd\ufffd\u699b\ufffd\ufffd\ufffd\u62cc\ufffd\u53c9\ufffd\ufffd\ufffd\ufffd\u8679\ufffd\ufffd', '44', '\u675e\ufffd\u6d93\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_28);
            String symptomInsert_29 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(29, '\ufffd\ufffd\u5d07\ufffd\ufffd', '53', '\ufffd\ufffd\u5d07\ufffd\ufffd')";
            db.execSQL(symptomInsert_29);
            String symptomInsert_30 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(30, '\ufffd\ufffd\u2542\ufffd\ufffd', '54', '\ufffd\ufffd\u2542\ufffd\ufffd')";
            db.execSQL(symptomInsert_30);
            String symptomInsert_31 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(31, '\ufffd\ufffd\ufffd\u7eee\ufffd', '55', '\ufffd\ufffd\ufffd\u7eee\ufffd')";
            db.execSQL(symptomInsert_31);
            String symptomInsert_32 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(32, '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\ufffd\ufffd\ufffd', '56', '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_32);
            String symptomInsert_33 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(33, '\ufffd\ufffd\ufffd\u74a7\u70fd\ufffd\ufffd\u7eb0\ufffd', '57', '\ufffd\ufffd\ufffd\u74a7\u70fd\ufffd\ufffd\u7eb0\ufffd')";
            db.execSQL(symptomInsert_33);
            String symptomInsert_34 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(34, '\u7039\ufffd\u68f0\ufffd\u7eef\ufffd\ufffd\ufffd\ufffd', '58', '\u7039\ufffd\u68f0\ufffd\u7eef\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_34);
            String symptomInsert_35 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(35, '\ufffd\ufffd\ufffd\u7f01\ufffd\u6fb6\u8fab\ufffd\ufffd', '59', '\ufffd\ufffd\ufffd\u7f01\ufffd\u6fb6\u8fab\ufffd\ufffd')";
            db.execSQL(symptomInsert_35);
            String symptomInsert_36 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(36, '\ufffd\ufffd\ufffd\ufffd\ufffd\u0445\ufffd\u85c9\u752b', '15', '\ufffd\ufffd\u85c9\u752b\u5bee\ufffd\u752f\ufffd')";
            // Rows 36 to 39 all map to disease 15, so getNewDiseasesBySymptom returns the same
            // single Disease for each of them.
            db.execSQL(symptomInsert_36);
            String symptomInsert_37 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(37, '\u741b\ufffd\ufffd\ufffd\u0445\ufffd\u85c9\u752b', '15', '\ufffd\ufffd\u85c9\u752b\u5bee\ufffd\u752f\ufffd')";
            db.execSQL(symptomInsert_37);
            String symptomInsert_38 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(38, '\u6d94\u62bd\ufffd\ufffd\ufffd\ufffd\u5241\ufffd\u85c9\u752b\ufffd\ufffd\ufffd\u749e\ufffd\ufffd\ufffd\ufffd\u5a13\uff46\ufffd\u98ce\ufffd\u85c9\u752b', '15', '\ufffd\ufffd\u85c9\u752b\u5bee\ufffd\u752f\ufffd')";
            db.execSQL(symptomInsert_38);
            String symptomInsert_39 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(39, '\u699b\ufffd\u59d8\u5b58\ufffd\u98ce\ufffd\u85c9\u752b', '15', '\ufffd\ufffd\u85c9\u752b\u5bee\ufffd\u752f\ufffd')";
            db.execSQL(symptomInsert_39);
            String symptomInsert_40 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(40, '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\ufffd\ufffd\u5938\ufffd\ufffd\ufffd\ufffd\u754c\u7095\u74a7\ufffd', '16', '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_40);
            String symptomInsert_41 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(41, '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6fb6\ufffd\ufffd\ufffd\uff48\ufffd\ufffd\u704f\ufffd\u704f\ufffd\ufffd\ufffd\ufffd\u7f08\u660f\u6363', '16;; 56', '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_41);
            String symptomInsert_42 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(42, '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd', '17;; 56', '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u69ab\ufffd\u6fb6\u5bf8\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_42);
            String symptomInsert_43 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(43, '\u69ab\ufffd\u6fb6\u78cb\u4ea4\u6434\ufffd\u5a3c\ufffd\u7efe\u3220\ufffd\ufffd\u7459\ufffd\u7efe\u3223\ufffd\u8e6d\ufffd\ufffd\ufffd\ufffd\ufffd', '17;; 56;; 16', '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u69ab\ufffd\u6fb6\u5bf8\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_43);
            String symptomInsert_44 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(44, '\ufffd\ufffd\ufffd\u7f01\ufffd\u5bee\ufffd\u752f\ufffd', '59;; 1', '\ufffd\ufffd\ufffd\u7f01\ufffd\u6fb6\u8fab\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u5a09\ufffd\u6fb6\u8fab\ufffd\ufffd')";
            db.execSQL(symptomInsert_44);
            String symptomInsert_45 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(45, '\ufffd\ufffd\u975b\u53d1\u6fa7\ufffd\u6fb6\ufffd', '20', '\u6fb6\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u975b\u53d1\u7f01\u714e\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_45);
            String symptomInsert_46 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(46, '\ufffd\ufffd\u6751\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6d93\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd', '21', '\ufffd\ufffd\ufffd\ufffd\ufffd\u5267\ufffd\ufffd')";
            db.execSQL(symptomInsert_46);
            String symptomInsert_47 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(47, '\u701b\ufffd\u7039\ufffd\ufffd\ufffd\u9e3f\ufffd\ufffd', '22;; 28', '\ufffd\ufffd\ufffd\ufffd\ufffd\u82a5\ufffd\u0443\ufffd\ufffd\u7039\ufffd\ufffd\ufffd\u9e3f\ufffd\ufffd;; \u7039\ufffd\u6fb6\ufffd\u701b\ufffd')";
            db.execSQL(symptomInsert_47);
            String symptomInsert_48 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(48, '\ufffd\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\u9e3f\ufffd\ufffd', '11;; 23;; 22', '\u701b\ufffd\u7039\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd;; \u7039\ufffd\u68f0\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\u82a5\ufffd\u0443\ufffd\ufffd\u7039\ufffd\ufffd\ufffd\u9e3f\ufffd\ufffd')";
            db.execSQL(symptomInsert_48);
            String symptomInsert_49 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(49, '\ufffd\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd\u5a09\ufffd\ufffd\ufffd\u2541\ufffd\ufffd\u6fb6\ufffd', '26;; 15', '\u7039\ufffd\u68f0\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\u85c9\u752b\u5bee\ufffd\u752f\ufffd')";
            db.execSQL(symptomInsert_49);
            String symptomInsert_50 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(50, '\ufffd\ufffd\ufffd\u7f01\ufffd', '59;; 28', '\ufffd\ufffd\ufffd\u7f01\ufffd\u6fb6\u8fab\ufffd\ufffd;; \u7039\ufffd\u6fb6\ufffd\u701b\ufffd')";
            db.execSQL(symptomInsert_50);
            String symptomInsert_51 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(51, '\u6fb6\ufffd\ufffd\ufffd\u5bf8\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u704f\u8de8\ufffd\ufffd', '34', '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0447\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_51);
            String symptomInsert_52 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(52, '\ufffd\ufffd\ufffd\u704f\u57ae\ufffd\ufffd\u752f\u544a\ufffd\u0443\ufffd\ufffd\ufffd\ufffd\u4ecb\ufffd\ufffd\u7eb0\ufffd', '3;; 47', '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u8679\ufffd\ufffd;; \u704f\u5757\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_52);
            String symptomInsert_53 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(53, '\u6d93\ufffd\u701b\ufffd', '4', '\u6748\ufffd\ufffd\ufffd\u7535\ufffd\u2033\ufffd\u975b\ufffd\ufffd')";
            db.execSQL(symptomInsert_53);
        } catch (SQLException  e) {
            // Same failure handling as createDiseaseTable: the error is printed, earlier inserts
            // stay, and the remaining rows are skipped.
            e.printStackTrace();
        }
    }

// City lookups that read province, municipality, hot city and sub-city rows, building the
// full city name, a helper that prepares the database file, and a filter for Chinese query text.
    private String getSymptomDiseaseData()
    {
        return "";
    }

    private String getDiseaseData()
    {
        return "";
    }

    /**
     * Opens the named file in the app's database directory for writing and closes it at once
     * without writing anything. A FileOutputStream opened this way creates the file if absent and
     * truncates it to zero length if present. Any exception is printed and not rethrown.
     */
    public void joinDatabaseSplitFiles()
    {
        try {
            FileOutputStream out = new FileOutputStream(mContext.getDatabasePath("meixing.doctor.db"));
            out.flush();
            out.close();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares text for a full-text MATCH by putting spaces around each character with code 255 or
     * above, keeping all others as they are. The space before is skipped for the first character
     * and the space after for the last. For example "ab头痛" becomes "ab 头  痛": a space before 头,
     * one after it, another before 痛, none after. A null source throws NullPointerException at
     * length().
     */
    public static String filterChineseQuery(String source)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.length(); i++)
        {
            char c = source.charAt(i);
            // The test is strictly below 255, so the char with code 255 itself goes to the spaced
            // branch.
            if (c < 255)
            {
                sb.append(c);
            }
            else
            {
                // 中文

                if (i>0) sb.append(" ");
                sb.append(c);
                if (i<source.length()-1) sb.append(" ");
            }
        }
        return  sb.toString();
    }

    /**
     * Returns every citylist row with type 2 under topid 3 as a CityInfo holding only id and name,
     * in whatever order SQLite returns them, since there is no ORDER BY.
     */
    public ArrayList<CityInfo> listProvinces() {

        String SQL = "SELECT cityid, cityname FROM citylist WHERE type=2 AND topid=3";
        Cursor cur = db.rawQuery(SQL, null);
        ArrayList<CityInfo> list = new ArrayList<CityInfo>();
        if (cur.moveToFirst()) {

            int cityIdIdx = cur.getColumnIndex("cityid");
            int cityNameIdx = cur.getColumnIndex("cityname");

            do {
                CityInfo city = new CityInfo();
                city.cityId = cur.getInt(cityIdIdx);
                city.name = cur.getString(cityNameIdx);
                list.add(city);
            } while (cur.moveToNext());
        }

        cur.close();

        return list;
    }

    /**
     * Same shape as listProvinces, for type 3 rows under topid 11.
     */
    public ArrayList<CityInfo> listMunicipality() {

        String SQL = "SELECT cityid, cityname FROM citylist WHERE type=3 AND topid=11";
        Cursor cur = db.rawQuery(SQL, null);
        ArrayList<CityInfo> list = new ArrayList<CityInfo>();
        if (cur.moveToFirst()) {

            int cityIdIdx = cur.getColumnIndex("cityid");
            int cityNameIdx = cur.getColumnIndex("cityname");

            do {
                CityInfo city = new CityInfo();
                city.cityId = cur.getInt(cityIdIdx);
                city.name = cur.getString(cityNameIdx);
                list.add(city);
            } while (cur.moveToNext());
        }

        cur.close();

        return list;
    }

    /**
     * Same shape again, for type 3 rows under topid 10.
     */
    public ArrayList<CityInfo> listHotCities() {

        String SQL = "SELECT cityid, cityname FROM citylist WHERE type=3 AND topid=10";
        Cursor cur = db.rawQuery(SQL, null);
        ArrayList<CityInfo> list = new ArrayList<CityInfo>();
        if (cur.moveToFirst()) {

            int cityIdIdx = cur.getColumnIndex("cityid");
            int cityNameIdx = cur.getColumnIndex("cityname");

            do {
                CityInfo city = new CityInfo();
                city.cityId = cur.getInt(cityIdIdx);
                city.name = cur.getString(cityNameIdx);
                list.add(city);
            } while (cur.moveToNext());
        }

        cur.close();

        return list;
    }

    /**
     * Lists the type 3 rows whose topid is the given city's cityId. Only cityId is read from the
     * argument, and a null city throws before any query runs.
     */
    public ArrayList<CityInfo> listCities(CityInfo city) {

        String SQL = String.format("SELECT cityid, cityname FROM citylist WHERE type=3 AND topid=%d", city.cityId);
        Cursor cur = db.rawQuery(SQL, null);
        ArrayList<CityInfo> list = new ArrayList<CityInfo>();
        if (cur.moveToFirst()) {

            int cityIdIdx = cur.getColumnIndex("cityid");
            int cityNameIdx = cur.getColumnIndex("cityname");

            do {
                CityInfo ct = new CityInfo();
                ct.cityId = cur.getInt(cityIdIdx);
                ct.name = cur.getString(cityNameIdx);
                list.add(ct);
            } while (cur.moveToNext());
        }

        cur.close();

        return list;
    }

    /**
     * Builds a display name from the parent's name, a plus sign and the city's own name. The first
     * query finds the row only when its topid is none of 10, 11 and 41; the parent is then looked
     * up by that topid. For a city named B whose parent row is named A, the result is "A+B". If
     * either lookup finds nothing, city.name is returned unchanged, and only one parent level is
     * ever added.
     */
    public String getFullCityName(CityInfo city)
    {
        String cityName = city.name;
        String SQL = String.format("SELECT cityid, cityname, topid FROM citylist WHERE cityid=%d and (topid != 10 and topid != 11 and topid != 41)", city.cityId);
        Cursor cur = db.rawQuery(SQL, null);
        if (cur.moveToFirst())
        {
            int topIdIdx = cur.getColumnIndex("topid");
            int topId = cur.getInt(topIdIdx);
            // The first cursor is closed before cur is reassigned, so the single close below
            // releases whichever cursor is current on every path.
            cur.close();

            SQL = String.format("SELECT cityid, cityname FROM citylist WHERE cityid=%d", topId);
            cur = db.rawQuery(SQL, null);
            if (cur.moveToFirst())
            {
                int cityNameIdx = cur.getColumnIndex("cityname");
                cityName = cur.getString(cityNameIdx) + "+" + cityName;
            }
        }

        cur.close();

        return cityName;
    }

}
