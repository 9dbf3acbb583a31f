/*
 * Keeps one process-wide SQLiteOpenHelper for the database file named by DB_NAME and opens its
 * writable database on the first request. getInstance creates both lazily, and close releases
 * them, so the next getInstance builds a new helper and a new connection.
 */
package com.galvevia.Db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseAdapter extends SQLiteOpenHelper {

	public static final String DB_NAME = "meixing.doctor.db";

	/**
	 * Both static fields are set together in initialize and cleared together in close.
	 */
	private static DatabaseAdapter instance;
	private static SQLiteDatabase db;

	public static final DatabaseAdapter getInstance(Context context) {
		initialize(context);
		return instance;
	}

	private synchronized static void initialize(Context context) {
		if (instance == null) {
			instance = new DatabaseAdapter(context, DB_NAME, null, 1);
			db = instance.getWritableDatabase();
		}
	}

	private DatabaseAdapter(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public synchronized void close() {
		if (instance != null) {
			if (db != null)
				db.close();

			db = null;
			instance = null;
		}
	}

	/**
	 * Returns null after close until getInstance is called again.
	 */
	public synchronized SQLiteDatabase getDatabase() {
		return db;
	}
}
