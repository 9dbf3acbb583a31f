package com.galvevia.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.galvevia.MXingLog;
import com.galvevia.Model.BodyPart;
import com.galvevia.Model.Disease;
import com.galvevia.Model.DiseaseDetail;
import com.galvevia.Model.Symptom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class DatabaseHelper {
  
	private static DatabaseHelper dbHelper = null;
	private DatabaseAdapter adapter;
	
	private SQLiteDatabase db;
	
	private Context mContext;
	
	public boolean IS_OPEN = false;
	
	static final String[] PROJECTION_IN_DISEASE = { 
		BaseColumns._ID,
		"name"
	};

	public static String appInitialUseDate = "";
	
	ArrayList<Disease> allDiseaseList = null;
	
	public static final String TBL_CHUNYU = "chunyu";
	public static final String FIELD_ID = BaseColumns._ID;
    public static final String FIELD_KEY = "key";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_NAME	= "name";
	
	private DatabaseHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * Creates and opens the shared instance on the first call; the context given then is kept, and
	 * later contexts are ignored.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
			dbHelper.init();
		}
		return dbHelper;
	}
	
	/**
	 * Returns true only when a db_version row exists and its value is at least 2; a missing row
	 * counts as a mismatch.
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
	
	private String getAppUpdateDate() {
		return getCurrentDateTime();
	}

	private String getInitialAppUseDateTime() {
		return getCurrentDateTime();
	}
	
	/**
	 * Formats the current time in GMT as an ISO-like stamp, for example
	 * "2000-01-02T03:04:05+0000"; the space between date and time becomes "T" and the fixed offset
	 * is appended.
	 */
	private String getCurrentDateTime() {
		Date localDate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		format.setTimeZone(timeZone);
		String finalStr = format.format(localDate).replace(" ", "T") + "+0000";
		return finalStr;
	}
	
	private void insertRow(int  id, String key, String value) {
		ContentValues values = new ContentValues();
		values.put(FIELD_ID, id);
		values.put(FIELD_KEY, key);
		values.put(FIELD_VALUE, value);
		db.insert(TBL_CHUNYU, null, values);
	}

	/**
	 * Seeds the key/value rows only when the table is empty, so calling it repeatedly never
	 * duplicates keys. Ids are assigned explicitly from 1 to 7 in the order listed.
	 */
	private void initChunyuStatusTable() {
		String queryString = "SELECT COUNT(_id) as count_x FROM " + TBL_CHUNYU;
		Cursor cursor = db.rawQuery(queryString, null);
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex("count_x");
			if (cursor.getInt(columnIndex) < 1) {
				int counter = 1;
				insertRow(counter++, "chunyu_version", "0");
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
	 * Safe to call repeatedly: each handle is closed once and then set to null, and IS_OPEN is
	 * cleared either way.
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
	 * Uses IF NOT EXISTS so it can run on every start; any SQLException from the statement is
	 * discarded.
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
	 * True only when the database_joined row exists and holds exactly 1; any other value, or no
	 * row, gives false.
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

	public boolean deleteDatabase() {
		boolean result = mContext.deleteDatabase("symptomChecker.chunyu.db");
		return result;
	}
	
	public ArrayList<Symptom> getSymptoms(int gender) {
		return getSymptoms(-1, gender);
	}

	/**
	 * Returns null when no symptom has this sid.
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
	 * symptomIds is inserted into the IN list as given, so it must already be a comma-separated
	 * list of ids. Each Symptom gets id 0 and order 1, and results are still sorted by name_order.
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
	 * A negative bodyParts lists symptoms for every body part. Gender 3 keeps both sexes; gender 1
	 * drops rows whose sex is 2, and any other value drops rows whose sex is 1.
	 */
	public ArrayList<Symptom> getSymptoms(int bodyParts, int gender) {
		
		String queryStr;
		ArrayList<Symptom> result = new ArrayList<Symptom>();
		
		// gender 3 means both sexes; otherwise symptoms of the opposite sex are excluded
		if (bodyParts >= 0) {
			if (gender == 3) {
				// This branch filters on s.bid while the gendered branch filters on sb.bid, so the
				// two can return different rows for the same body part.
				queryStr = String.format("SELECT s.id, s.name, s.sid, s.name_order FROM symptom_term s INNER JOIN symptom_bodies sb ON s.sid=sb.sid WHERE s.bid =%d ORDER BY s.name_order ASC", bodyParts);
			}else {
				queryStr = String.format("SELECT s.id, s.name, s.sid, s.name_order FROM symptom_term s INNER JOIN symptom_bodies sb ON s.sid=sb.sid WHERE sb.bid =%d AND s.sex != %d ORDER BY s.name_order ASC", bodyParts, (gender == 1 ? 2 : 1));
			}
		}else {
			if (gender == 3) {
				queryStr = "SELECT s.id, s.name, s.sid, s.name_order FROM symptom_term s ORDER BY s.name_order ASC";
			}else {
				queryStr = String.format("SELECT s.id, s.name, s.sid, s.name_order FROM symptom_term s WHERE s.sex != %d ORDER BY s.name_order ASC", (gender == 1 ? 2 : 1));
			}
		}
		
		Cursor cursor = db.rawQuery(queryStr, null);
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
	 * The text goes through filterChineseQuery and is bound as a MATCH parameter on the full-text
	 * table; gender does not affect the result.
	 */
	public ArrayList<Symptom> querySymptom(String query, int gender) {
		String queryStr = "SELECT s.id, s.name, s.sid, s.name_order FROM symptom_term s INNER JOIN vt_symptom_term vt ON vt.docid=s.id WHERE vt_symptom_term MATCH ? ORDER BY s.name_order ASC;";
		ArrayList<Symptom> result = new ArrayList<Symptom>();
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
	 * The first call loads and caches the list; later calls return the same list until
	 * releaseAllDiseases clears it.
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
 * Shares the cache field with getAllDiseases, so whichever method runs first decides what both
 * return until releaseAllDiseases is called.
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
	 * disease_ids and disease_names are split on "|" into two lists kept in the same order. A null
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
				String[] diseases = diseaseIdsStr.split("\\|");
				for (int i = 0; i < diseases.length; i++) {
					diseaseIdList.add(diseases[i]);
				}
				String diseaseNameStr = cursor.getString(diseaseNamesColumnIndex);
				ArrayList<String> diseaseNamesList = new ArrayList<String>();
				String[] diseaseNames = diseaseNameStr.split("\\|");
				for (int i = 0; i < diseaseNames.length; i++) {
					diseaseNamesList.add(diseaseNames[i]);
				}
				Symptom symptom = new Symptom(id, name, diseaseIdList, diseaseNamesList);
				
				result.add(symptom);
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		return result;
	}
	
	
	/**
	 * Within this method the same columns are split on ";; ", not "|". Each id is parsed as an
	 * int, and each name is read at the matching index, so both lists must have the same length.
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
	 * Clears the cached disease list so the next call to getAllDiseases or getNewAllDisaese
	 * reloads it from the database.
	 */
	public void releaseAllDiseases() {
		allDiseaseList = null;
	}
	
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
				
				// Search results carry the fixed category 7, the same value getAllDiseases uses,
				// instead of a per-symptom value.
				Disease disease = new Disease(id, name, alias, 7, description, 0);
				
				result.add(disease);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return result;
	}
	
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
	 * When no row matches, the returned detail is empty and its id is not set.
	 */
	public DiseaseDetail getNewDiseaseDetail(int diseaseId) {
		DiseaseDetail detail = new DiseaseDetail();
		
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
	 * When no row matches, an empty detail is returned without an id or a departments list.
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
			// Departments are stored as one string separated by " | ", with spaces on both sides;
			// a null specialty throws here.
			String specialty = cursor.getString(specialtyColumn);
			String[] strs = specialty.split(" \\| ");
			detail.setDepartmentsList(new ArrayList<String>());
			for (String s : strs) { 
				detail.getDepartmentsList().add(s);
			}
		}
		
		cursor.close();
		
		return detail;
	}
	
	/**
	 * bodyIds is inserted into the IN list as given and must be a comma-separated list of ids;
	 * results are ordered by id.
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

	/**
	 * Returns an empty string when no body part matches, unlike getSymptomName, which returns
	 * null.
	 */
	public String getBodyPartName(String bodyPartId) {
		String queryStr = String.format("SELECT name FROM bodypart WHERE id=%s", bodyPartId);
		String name = "";
		Cursor cursor = db.rawQuery(queryStr, null);
		if (cursor.moveToFirst()) {
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}
	
	/**
	 * Opens the database through the shared adapter; it runs in getInstance and again after the
	 * files are joined.
	 */
	public void init() {
		adapter = DatabaseAdapter.getInstance(mContext);
		db = adapter.getDatabase();
		IS_OPEN = true;
	}

	public void initDatabaseNew() {
		createChunyuStatusTable();
		initChunyuStatusTable();
		
		// The status rows are created first so both checks below read real values; a fresh table
		// holds "0" for both flags, so a first run always takes this branch.
		if (!databaseJoined() || !databaseVersionsMatch()) {
			// The helper's connection is released before the split files are joined and reopened
			// by init, so later queries run against the joined database.
			close();
			
			joinDatabaseSplitFiles();
			
			init();
			
			createChunyuStatusTable();
			createDiseaseTable();
			createSymptomDiseaseTable();
			
			// Seeds the status rows again only if the table is empty after the join; existing rows
			// are left as they are.
			initChunyuStatusTable();
			
			String set_joined = "UPDATE " + TBL_CHUNYU + 
					             " SET " + FIELD_VALUE + " = 1" + 
					             " WHERE " + FIELD_KEY + " = 'database_joined';";
			db.execSQL(set_joined);
			
			// The version written here must satisfy databaseVersionsMatch, which accepts 2 or
			// higher; raising the required version there without raising this value makes every
			// start repeat the join.
			String set_db_version = String.format("UPDATE " + TBL_CHUNYU +
					                              " SET " + FIELD_VALUE + " = %d" + 
					                              " WHERE " + FIELD_KEY + " = 'db_version';", 2);
			db.execSQL(set_db_version);
		}
	}
}
