/*
 * Creates and upgrades the SQLite table that stores coupon rows, and hands out one shared helper
 * per process. Callers get it through getInstance; the first call fixes the database name, cursor
 * factory and version, and the arguments of later calls are ignored. resetInstance reuses that
 * instance to empty the table, and onUpgrade rebuilds the table when the schema reaches version 3.
 */
package com.prinevia.toy.CouponChecker;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBManager extends SQLiteOpenHelper {
	static final String DB = "coupons.db";
	static final String TABLE = "coupons";
	static final int DB_VERSION = 3;
	private static final String COUPON_ID = "coupon_id";
	private static final String COUPON_ORG_SITE_URL = "coupon_site_url";
	private static final String KEY_OLD_IDS = "old_ids_0";
	private static final String KEY_DEL_IDS = "del_ids";
	private static final String KEY_LAST_UPDATE = "lastUpdateTimes";

	private static final String TAG = "CouponChecker";
	private Context thisContext;

	private static DBManager m_instance = null;

	public DBManager(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		thisContext = context;
	}

	/**
	 * This constructor leaves thisContext null, unlike the four-argument one.
	 */
	public DBManager(Context context) {
		super(context, DBManager.DB, null, DB_VERSION);
	}

	public static synchronized DBManager getInstance(Context context,
			String name, SQLiteDatabase.CursorFactory factory, int version) {
		if (m_instance == null) {
			// The application context is stored so the shared instance does not keep the caller's
			// own context alive.
			m_instance = new DBManager(context.getApplicationContext(), name,
					factory, version);
		}
		return m_instance;
	}

	public static synchronized DBManager resetInstance(Context context,
			String name, SQLiteDatabase.CursorFactory factory, int version) {
		DBManager ins = getInstance(context.getApplicationContext(), name,
				factory, version);
		SQLiteDatabase sdb = ins.getWritableDatabase();
		// Autoincrement ids start at 1, so this condition matches every row; the table itself
		// remains.
		String sql = "delete from " + TABLE + " where (_id >= 0)";
		try {
			sdb.execSQL(sql);
		} catch (SQLException e) {
			Log.e(TAG, e.toString());
		}
		sdb.close();

		return m_instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table "
				+ TABLE
				+ " ("
				+ "_id integer primary key autoincrement,"
				+ "coupon_id  text, coupon_site_url  text, msg1  text, msg2  text, "
				+ "flag integer , time integer ,endtime integer , "
				+ " priority integer , max integer , sold integer , lat real , lng real , "
				+ "newflag boolean , price integer, waribiki integer, site text, area text);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Going from any version below 3 to exactly 3 drops the table, so all stored coupons are
		// lost and onCreate rebuilds an empty schema; other version pairs change nothing.
		if (oldVersion < 3 && newVersion == 3) {
			try {
				String sql = "DROP TABLE IF EXISTS " + TABLE;
				db.execSQL(sql);
				onCreate(db);
				Log.d(TAG, "DBManager.onUpgrade(): DB update was completed.");
			} catch (SQLException e) {
				Log.e(TAG, e.toString());
			}
		}
		
	}

}
