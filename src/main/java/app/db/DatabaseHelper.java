/*
 * Creates and upgrades the app's SQLite database of assess history, search history, IM send
 * records and page actions, and wraps insert, query, update and delete on one writable handle
 * opened in the constructor. onCreate builds all four tables through createTable. onUpgrade reruns
 * onCreate, adds missing columns, then steps through version numbers one by one to apply
 * per-version changes. Because the constructor calls getWritableDatabase, any create or upgrade
 * runs during construction, after context is assigned, which onUpgrade needs for reading
 * preferences.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.privetor.util.AppUtils;
import com.privetor.util.SpUtils;
import com.privetor.util.ThreadUtils;
import com.ralrevel.toc.module.car.search.SearchInfoResetTask;

import app.extensions.NumberUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

	private Context context;
	/**
	 * Single handle shared by insertRow, queryRows, updateRows, deleteRows and close.
	 */
	private SQLiteDatabase database;




	/**
	 * Returns the affected row count from SQLiteDatabase.delete, widened to long.
	 */
	public long deleteRows(String table, String whereClause, String[] whereArgs) {
		return this.database.delete(table, whereClause, whereArgs);
	}

	@Override
	public void close() {
		this.database.close();
	}

	public void createTable(SQLiteDatabase db, String table) {
        String sql = null;
        // Only the four names listed produce SQL; any other name leaves sql null when it reaches
        // execSQL.
        switch (table) {
            case TABLE_ASSESS_HISTORY:
                sql = "create table if not exists " + TABLE_ASSESS_HISTORY + "(id long primary key,title varchar,city varchar,regDate varchar,mileStr varchar,assDate varchar,brandId int,modelId int,seriesId int,seriesName varchar,price varchar,dealerPrice varchar,assessType varchar)";
                break;
            case TABLE_SEARCH_HISTORY:
                sql = "create table if not exists " + TABLE_SEARCH_HISTORY + "(brandId varchar,seriesId varchar,category varchar,title varchar,brandName varchar,seriesName varchar,searchType int default 0)";
                break;
            case "im_send_his":
                // last_send_time defaults to the current Unix time in seconds through SQLite's
                // strftime('%s','now').
                sql = "CREATE TABLE IF NOT EXISTS im_send_his (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER DEFAULT 0,common_id TEXT NOT NULL,info_id TEXT NOT NULL,sub_info_id TEXT,last_send_time TimeStamp DEFAULT (strftime('%s','now')));";
                break;
            case "page_action_table":
                sql = "CREATE TABLE IF NOT EXISTS page_action_table (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "type_id INTEGER DEFAULT 0," +
                        "action_id INTEGER DEFAULT 0," +
                        "info_id TEXT NOT NULL," +
                        "identify TEXT," +
                        "time TimeStamp DEFAULT (strftime('%s','now')));";
                break;
        }
        db.execSQL(sql);
        Log.d("Create Table ", table);
	}

	public void dropTable(SQLiteDatabase db, String table) {
		String sql = "DROP TABLE IF EXISTS " + table;
		db.execSQL(sql);
		Log.d("Drop Table ", table);
	}

	public long insertRow(String table, String nullColumnHack,
			ContentValues cv) {
		return this.database.insert(table, nullColumnHack, cv);
	}

	private int getLastVersionCode(){
		// A blank or missing stored value becomes "0" before NumberUtils.toInt, and onUpgrade
		// treats 0 as no earlier version.
		String s = SpUtils.getString(context, "lastVersionCode");
		if (AppUtils.isBlank(s)) {
			s = "0";
		}
		return NumberUtils.toInt(s);
	}
	/***
	 * 添加一列
	 * @param db
	 * @param table
	 * @param columnName
	 */
	public void addColumn(SQLiteDatabase db,String table,String columnName){
		// The column type is always varchar; searchType needs int with a default, so onUpgrade
		// issues its own ALTER for it.
		String sql="ALTER TABLE " + table + " ADD COLUMN " + columnName
				+ " varchar";
		// An SQLiteException, such as one for a duplicate column name, is printed and swallowed so
		// the upgrade carries on.
		try {
			db.execSQL(sql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_ASSESS_HISTORY);
        createTable(db, TABLE_SEARCH_HISTORY);
        createTable(db, "im_send_his");
        createTable(db, "page_action_table");
	}

	//判断某个字段是否存在
	public boolean columnExists(SQLiteDatabase db, String table, String columnName) {
		boolean isExist = false;
		Cursor cursor = null;
		try {
			// LIMIT 0 returns no rows but still gives the cursor the table's column names; a
			// missing dealerPrice, for example, makes getColumnIndex return -1 and the method
			// false.
			String sql = "SELECT * FROM " + table + " LIMIT 0";
			cursor = db.rawQuery(sql, null);
			isExist = cursor != null && cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			//跑异常说明没字段
			return false;
		} finally {
			// Closes the cursor on every path, including the early return from the catch.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isExist;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//一次删除逻辑的更新，如果上次版本低于新版本，并且上次版本号低于changed的版本号，则删除两个表，重新创建
		if(oldVersion==1&&newVersion>=36818){
			// An old version of 1 with a target of 36818 or more is treated as starting at 36818,
			// so the loop below skips every number up to there. The two history tables are dropped
			// only when the stored code is 1 to 23499: 20000 drops them, while 0 (unset) or 30000
			// keeps them.
			oldVersion=36818;
			int lastVersionCode = getLastVersionCode();
			if(lastVersionCode>0&&lastVersionCode<23500){
				dropTable(db,TABLE_ASSESS_HISTORY);
				dropTable(db,TABLE_SEARCH_HISTORY);
			}
		}
		// Recreates dropped or missing tables; IF NOT EXISTS leaves existing tables and their rows
		// alone, so the column checks below handle older layouts.
		onCreate(db);
		//如果没有字段，添加一下字段
		if(!columnExists(db, TABLE_ASSESS_HISTORY, "dealerPrice"))
			addColumn(db, TABLE_ASSESS_HISTORY, "dealerPrice");
		if(!columnExists(db, TABLE_ASSESS_HISTORY, "assessType"))
			addColumn(db, TABLE_ASSESS_HISTORY, "assessType");
		if (!columnExists(db, TABLE_SEARCH_HISTORY, "brandName")) addColumn(db, TABLE_SEARCH_HISTORY, "brandName");
		if (!columnExists(db, TABLE_SEARCH_HISTORY, "seriesName")) addColumn(db, TABLE_SEARCH_HISTORY, "seriesName");
		// Added with its own ALTER to get int type and default 0; the SearchInfoResetTask is
		// handed to ThreadUtils.execute only when the column was missing.
		if(!columnExists(db,TABLE_SEARCH_HISTORY, "searchType")){
			db.execSQL("ALTER TABLE " + TABLE_SEARCH_HISTORY + " ADD COLUMN " + "searchType int default 0");
			ThreadUtils.execute(new SearchInfoResetTask(context));
		}
		// Steps one version at a time from oldVersion+1 up to newVersion, so each case runs once
		// for any starting point below it; 36818 to 36820 runs case 36819 then 36820, and unlisted
		// numbers hit default.
		while(oldVersion<newVersion){
			switch(++oldVersion){
				case 36819:
					// This table may already exist from onCreate above, and IF NOT EXISTS makes
					// the repeat harmless.
					createTable(db, "im_send_his");
                    try {
                        // Failure to drop the old browse table is ignored so the upgrade continues
                        // and still clears the browseCarIds preference.
                        dropTable(db, "browse_history");
                    } catch (SQLiteException e) {
                        // ignore exception
                    }
					SpUtils.remove(context,"browseCarIds");
					break;
				case 36820:
					createTable(db, "page_action_table");
					break;
				default:
					break;
			}
		}
	}

	public Cursor queryRows(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {

		return this.database.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public long updateRows(String table, ContentValues cv, String whereClause,
			String[] whereArgs) {
		return this.database.update(table, cv, whereClause, whereArgs);
	}
	private static final String DB_NAME = "demo.db";
	/**
	 * onUpgrade's loop stops at this value, so a version case numbered above it never runs.
	 */
	private static final int DB_VERSION = 36820;
	public static final String TABLE_ASSESS_HISTORY = "assess_history";
	public static final String TABLE_SEARCH_HISTORY = "search_history";
    @Deprecated
	public static final String TABLE_BROWSE_HISTORY = "browse_history";

	public DatabaseHelper(Context context) {
		this(context, DB_NAME, null, DB_VERSION, new DefaultDatabaseErrorHandler());
	}

	public DatabaseHelper(Context context, String dbName,
			SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, dbName, factory, version, errorHandler);
		this.context = context;
		// Opening here runs onCreate or onUpgrade at once, which is why context is assigned on the
		// line before; SQLite errors surface from the constructor.
		this.database = getWritableDatabase();
	}
}
